/*
 * Opens the ordering screen from the speed dial and checks that the seeded store, a category, a
 * product and its price all appear. Each check passes the screen dump as the failure message, so a
 * failure shows what was on screen.
 */
package com.rentetia.tec.jobs.food

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
import com.rentetia.tec.ui.customviews.fab.FabSpeedDial
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 37: the speed dial's "Beverage ordering" opens the home centre's store with its seeded menu. */
@RunWith(AppTestRunner::class)
class FoodMenuTest {
    @Test
    fun foodStoreShowsMenu() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        // the speed dial's main button (a child without an id), then its "Beverage ordering" item
        (driver.find("fab") as FabSpeedDial).mainFab.performClick()
        // Lets the speed dial's items expand before one of them is tapped by its label.
        driver.settle(1000)
        driver.tap("Beverage ordering")
        assertTrue(driver.screen(), driver.activity is FnbOrderingActivity)
        // The store name must show before the categories are checked; waitUntilShown answers a
        // boolean, hence assertTrue.
        assertTrue(driver.screen(), driver.waitUntilShown("Harbour Café"))
        assertTrue(driver.screen(), driver.waitUntilShown("Coffee"))
        driver.tap("Coffee")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.waitUntilShown("Latte"))
        // The price must match a view's text exactly, including the currency and both decimals.
        assertTrue(driver.screen(), driver.find("HKD 38.00") != null)
    }
}
