/*
 * Signs in, reaches logout through the Profile tab and Settings, and checks that the login screen
 * shows right after logout.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 5: Profile, Settings, Logout revokes the session and returns to the login screen; a new launch asks for login again. */
@RunWith(AppTestRunner::class)
class LogoutTest {
    @Test
    fun logoutReturnsToLogin() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.tap("Settings")
        assertTrue(driver.screen(), driver.activity is SettingsActivity)
        driver.tap("settings_logout_layout")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        // Relaunching catches a logout that changed the screen but left the session stored, which
        // would skip the login here.
        driver.launch()
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)
    }
}
