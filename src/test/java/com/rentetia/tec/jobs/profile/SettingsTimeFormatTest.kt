/*
 * Checks that the 24-hour switch in Settings changes how event times are written. The same event
 * is read in 12-hour form before the switch, and in zero-padded 24-hour form after returning to
 * the Events tab.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 29: Settings, 24-hour time: turning it on shows the event times in 24-hour form. */
@RunWith(AppTestRunner::class)
class SettingsTimeFormatTest {
    @Test
    fun twentyFourHourToggleChangesEventTimes() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_events")
        assertTrue(driver.screen(), driver.waitUntilShown("8:30 AM - 10:00 AM"))
        driver.openProfileTab()
        driver.tap("Settings")
        assertTrue(driver.screen(), driver.activity is SettingsActivity)
        // One tap flips the switch from the 12-hour form the test starts in. The settle after Back
        // lets MainActivity resume before the Events tab is opened again.
        driver.tap("settings_time_format_switch")
        driver.back()
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.tap("action_events")
        assertTrue(driver.screen(), driver.waitUntilShown("08:30 - 10:00"))
    }
}
