/*
 * Places two orders with the FoodSteps helpers and reads each one back from the stub store by the
 * number its confirmation showed. That number is the only link between the UI and the stored
 * record. The first order mixes a product with an extra and a second product and is billed to the
 * company. The second order is a single product paid by the member.
 */
package com.rentetia.tec.jobs.food

import com.google.gson.JsonObject
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.FnbOrderingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer

/**
 * Job 37: Bob orders at his home centre's store: a latte with oat milk and a croissant paid by his company,
 * then an americano he pays himself. The server stores both orders with their products, extras and payer.
 */
@RunWith(AppTestRunner::class)
class FoodOrderTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun orderPaidByCompanyThenMyself() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openStore()
        driver.addToCart("Coffee", "Latte", "Oat milk (+HKD 5.00)")
        driver.addToCart("Food", "Croissant")
        // The cart summary total adds the Latte (38.00 on the menu), the oat milk (+5.00) and the
        // Croissant, which makes the Croissant 25.00: 38 + 5 + 25 = 68.
        assertTrue(driver.screen(), driver.find("2 items| HKD 68.00") != null)
        val first = driver.placeOrder("Pay by company")

        // The second order is later checked to hold only the Americano, so placing the first order
        // must leave the cart empty.
        driver.back()
        assertTrue(driver.screen(), driver.activity is FnbOrderingActivity)
        driver.addToCart("Coffee", "Americano")
        val second = driver.placeOrder("Pay now")

        val company = order(first)
        // "Pay by company" is stored as billTo "company"; "Pay now" as "member".
        assertEquals("company", Store.str(company, "billTo"))
        // The total is read as a double, so it is compared within a tolerance of 0.001.
        assertEquals(68.0, company.get("totalPrice").asDouble, 0.001)
        val lines = company.getAsJsonArray("products").map { it.asJsonObject }
        assertEquals(listOf("Latte", "Croissant"), lines.map { Store.str(it, "name") })
        // The chosen extra sits at products[0].options[0].subOptions[0]; an empty array at any
        // step throws here rather than failing an assert.
        val milk = lines[0].getAsJsonArray("options")[0].asJsonObject.getAsJsonArray("subOptions")[0].asJsonObject
        assertEquals("Oat milk", Store.str(milk, "name"))

        val mine = order(second)
        assertEquals("member", Store.str(mine, "billTo"))
        assertEquals(listOf("Americano"), mine.getAsJsonArray("products").map { Store.str(it.asJsonObject, "name") })
        assertEquals("p-bob-1", Store.str(mine, "profileId"))
    }

    /**
     * A missing order throws with its number in the message instead of returning null into the
     * asserts.
     */
    private fun order(number: String): JsonObject =
        StubServer.start().store().find("orders", "orderNumber", number) ?: error("no order $number stored")
}
