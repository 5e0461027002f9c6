/*
 * Extension steps on AppDriver shared by the food tests. They are called in order: openStore once,
 * addToCart for each product, then placeOrder. placeOrder leaves the driver on the acknowledgment
 * screen, from where callers go back to the store or open the history. Every failure message is
 * the current screen dump.
 */
package com.rentetia.tec.jobs.food

import android.widget.TextView
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.FnbOrderingAcknowledgmentActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue

/** Steps of the food job tests: the home centre's store from the speed dial, the cart and the order. */

fun AppDriver.openStore() {
    tap("fab")
    tap("Beverage ordering")
    // The store counts as open only once a "Coffee" category is drawn, so the seeded store must
    // have one.
    assertNotNull(screen(), waitFor("Coffee"))
}

/** Adds [product] (under the [category] tab) to the cart, choosing [extra] in its drop-down when given. */
fun AppDriver.addToCart(category: String, product: String, extra: String? = null) {
    tap(category)
    // Scrolling first brings products below the fold into view, so the tap can reach them by
    // label.
    scrollTo(product)
    tap(product)
    // The extra must match the drop-down item text exactly, price suffix included, e.g. "Oat milk
    // (+HKD 5.00)".
    if (extra != null) pick("orderExtrasOptionSpinner", extra)
    tap("productAddToCartButton")
}

/** Opens the cart, chooses [payment] ("Pay by company" or "Pay now"), orders; returns the number shown. */
fun AppDriver.placeOrder(payment: String): String {
    tap("fabCart")
    tap(payment)
    tap("orderButton")
    settle(1000)
    assertTrue(screen(), activity is FnbOrderingAcknowledgmentActivity)
    assertNotNull(screen(), waitFor("Order placed!"))
    // The view shows the number after a '#', which is stripped so it matches the stored
    // orderNumber; text without '#' is returned unchanged. The cast throws if the id is not a
    // TextView.
    return (find("successOrderingOrderNumberTextView") as TextView).text.toString().removePrefix("#")
}
