/*
 * Drives the full login from the launcher. After a logout, the login screen is filled and
 * submitted. A loop then handles the terms screen and the promotion pop-up, in whatever order they
 * come, until the tabs are reached.
 */
package com.rentetia.tec.ui

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.ui.activities.InfoActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.controllers.UserController
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Jobs 1, 3 and 4: the launcher starts and shows the login screen, a seeded member logs in, agrees to the
 * terms and reaches the tabs.
 */
@RunWith(AppTestRunner::class)
class LoginJourneyTest {
    @Before
    fun loggedOut() {
        // Logging out before the test makes the launcher open LoginActivity instead of the tabs.
        UserController.instance.logout()
    }

    @Test
    fun launchShowsLoginAndMemberLogsInToTheTabs() {
        val driver = AppDriver()
        driver.launch()
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)

        driver.type("email", "bob@example.com")
        driver.type("password", "Secret2!x")
        driver.tap("button_login")
        driver.settle(3000)
        // MainActivity opens the terms gate and a promotion pop-up, in either order
        var agreed = false
        // Up to 15 rounds: agree when InfoActivity is on top, close the pop-up when it is found,
        // stop once agreed with neither showing, and otherwise wait a second.
        for (i in 0 until 15) {
            when {
                driver.activity is InfoActivity -> { driver.tap("button_agree"); agreed = true }
                driver.find("promotion_popup_close_button") != null -> driver.tap("promotion_popup_close_button")
                agreed -> break
                else -> driver.settle(1000)
            }
        }
        // Fails if the terms screen never appeared within the rounds.
        assertTrue(driver.screen(), agreed)

        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.closeTooltips()
        // The tabs are checked only after the tooltips are closed, because a tooltip lies over
        // them until then.
        assertTrue(driver.screen(), driver.find("action_bookings") != null)
    }
}
