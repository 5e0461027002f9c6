/*
 * Places one order with the shared steps and then opens its history from the confirmation screen.
 * The history is checked for the number placeOrder returned, the product and the pending status.
 */
package com.rentetia.tec.jobs.food

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.FnbOrderingHistoryActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 38: after Bob orders an americano, "History" on the confirmation lists the new order, pending. */
@RunWith(AppTestRunner::class)
class OrderHistoryTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun newOrderListedInHistory() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openStore()
        driver.addToCart("Coffee", "Americano")
        val number = driver.placeOrder("Pay by company")

        // The button is on the acknowledgment screen, where placeOrder leaves the driver.
        driver.tap("seeOrderHistoryButton")
        assertTrue(driver.screen(), driver.activity is FnbOrderingHistoryActivity)
        // The '#' that placeOrder stripped is added back, because the history shows it before the
        // number.
        assertNotNull(driver.screen(), driver.waitFor("Order #$number"))
        assertNotNull(driver.screen(), driver.waitFor("Americano"))
        assertNotNull(driver.screen(), driver.waitFor("Pending"))
    }
}
