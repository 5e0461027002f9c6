package com.rentetia.tec.jobs2

import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.login
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.utils.SharedPrefUtils
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue

/**
 * Starts the app as a logged-in member: logs in as the login screen does, records the terms agreement as
 * InfoActivity's agree button does, launches the launcher activity and closes the promotion pop-up.
 */
fun startLoggedIn(email: String, password: String): AppDriver {
    assertNotNull(login(email, password).first)
    SharedPrefUtils.putBoolean("hasAgreedTNC_2_3", true)
    val driver = AppDriver()
    driver.launch()
    driver.settle(3000)
    for (i in 0 until 15) {
        when {
            driver.find("promotion_popup_close_button") != null -> driver.tap("promotion_popup_close_button")
            driver.activity is MainActivity && i > 3 -> break
            else -> driver.settle(1000)
        }
    }
    driver.closeTooltips()
    assertTrue(driver.screen(), driver.activity is MainActivity)
    return driver
}

/** Settles until [text] is on screen or [seconds] pass. */
fun AppDriver.waitFor(text: String, seconds: Int = 15): Boolean {
    for (i in 0 until seconds) {
        if (find(text) != null || texts().contains(text)) return true
        settle(1000)
    }
    return find(text) != null || texts().contains(text)
}
