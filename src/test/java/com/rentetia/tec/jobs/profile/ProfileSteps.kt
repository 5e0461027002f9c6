/*
 * Navigation and login steps on AppDriver shared by the profile tests. openSettings and
 * logInAtLoginScreen assert the screen they expect before acting. Both login paths end in
 * passTermsAndPopups, which clears the terms and the promotion pop-up. until is the polling helper
 * the tests use to wait for the stub store or the UI.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.ui.activities.InfoActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.SettingsActivity
import org.junit.Assert.assertTrue

/** Profile tab, then its Settings row. */
fun AppDriver.openSettings() {
    openProfileTab()
    scrollTo("Settings")
    tap("Settings")
    assertTrue(screen(), activity is SettingsActivity)
}

/** On the login screen: types the member's email and password and taps Log in; agrees to the terms and closes a pop-up if they come. */
fun AppDriver.logInAtLoginScreen(email: String, password: String) {
    assertTrue(screen(), activity is LoginActivity)
    type("email", email)
    type("password", password)
    tap("button_login")
    // Gives the login three seconds before the terms and pop-ups are handled.
    settle(3000)
    passTermsAndPopups()
}

/** As the app starts: agrees to the terms and closes a pop-up if they come, until the main screen shows. */
fun AppDriver.passTermsAndPopups() {
    // Each of up to ten passes does one thing: agree to the terms, close a pop-up, or settle a
    // second. The main screen only ends the loop from the fourth pass on, so a pop-up that arrives
    // late is still closed. If the main screen shows at once, passes 0 to 2 settle and pass 3
    // returns, about three seconds in. After ten passes without the main screen, the loop ends
    // silently.
    for (i in 0 until 10) {
        when {
            activity is InfoActivity -> tap("button_agree")
            find("promotion_popup_close_button") != null -> tap("promotion_popup_close_button")
            activity is MainActivity && i > 2 -> return closeTooltips()
            else -> settle(1000)
        }
    }
}

/** Settles until [check] holds or [seconds] pass; answers whether it holds. */
fun AppDriver.until(seconds: Int = 10, check: () -> Boolean): Boolean {
    // Checks twice a second, 20 times for the default ten seconds. The final check after the loop
    // counts a condition that turned true during the last settle; with zero seconds, only that
    // final check runs.
    for (i in 0 until seconds * 2) {
        if (check()) return true
        settle(500)
    }
    return check()
}
