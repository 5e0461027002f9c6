/*
 * Gives the service tests one way to reach the signed-in tabs and one way to check results on the
 * server side. The UI is driven through AppDriver. The collections StubServer kept are then
 * filtered, and their fields are read as nullable strings.
 */
package com.rentetia.tec.jobs.services

import android.webkit.WebView
import com.google.gson.JsonObject
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.PromotionPopupActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * A seeded member signed in and the app started from its launcher (startSignedIn), then settled until the
 * tabs and the speed dial are built; the promotion pop-up and the tooltips that open with them are closed as a
 * user does.
 */
fun signIn(email: String, password: String): AppDriver {
    val driver = startSignedIn(email, password)
    // Each of up to 30 rounds handles whichever overlay is on top and then settles 500 ms; the
    // pop-up and tooltips can come in either order, so every round checks for both.
    for (i in 0 until 30) {
        if (driver.activity is PromotionPopupActivity) driver.tap("promotion_popup_close_button")
        else if (driver.tooltip() != null) driver.closeTooltips()
        else if (driver.activity is MainActivity && driver.find("fab") != null) break
        driver.settle(500)
    }
    // Fails with a screen dump if the rounds run out without the tabs and the fab.
    assertTrue(driver.screen(), driver.activity is MainActivity && driver.find("fab") != null)
    return driver
}

/** The stand-in server's stored objects of [coll] that [test] accepts. */
fun stored(coll: String, test: (JsonObject) -> Boolean = { true }): List<JsonObject> =
    StubServer.start().store().filter(coll) { test(it) }

/**
 * A missing field and a JSON null both give null; without the takeIf, asString would throw on
 * JsonNull.
 */
fun JsonObject.str(field: String): String? = get(field)?.takeIf { !it.isJsonNull }?.asString

/** The page the web view [id] shows: the HTML it was given (a markdown text rendered), else its address. */
fun AppDriver.page(id: String): String = shadowOf(find(id) as WebView).let { it.lastLoadDataWithBaseURL?.data ?: it.lastLoadedUrl ?: "" }
