/*
 * Starts the notification settings screen directly and drives its switches. Turning a topic on
 * must also turn the main switch on, and turning the main switch off must clear every topic. The
 * test then blocks notifications through Robolectric's NotificationManager shadow and starts the
 * screen again. This time the screen must drop the main switch and show its notifications-off
 * layout.
 */
package com.rentetia.tec.jobs.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.CompoundButton
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.NotificationActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Job 49 (a screen nothing in this version starts: Android starts it directly): a topic switched on turns
 * notifications on; notifications switched off turn the topics off; blocked in the system settings, the screen
 * offers to turn them on instead of its switch.
 */
@RunWith(AppTestRunner::class)
class NotificationSettingsTest {
    @Test
    fun notificationSwitches() {
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.start(Intent(driver.app, NotificationActivity::class.java))
        driver.settle(500)
        // Reads a switch's checked state. The cast fails the test if the id is missing or is not a
        // CompoundButton.
        fun checked(id: String) = (driver.find(id) as CompoundButton).isChecked

        driver.tap("Community")
        assertTrue(driver.screen(), checked("community_switch") && checked("notifications_switch"))
        driver.tap("Announcements")
        // With Community and Announcements both on, one tap on Notifications must turn all three
        // off.
        driver.tap("Notifications")
        assertFalse(driver.screen(), checked("notifications_switch") || checked("community_switch") || checked("announcements_switch"))

        // the user blocks the app's notifications in the system settings, then comes back
        val manager = driver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).setNotificationsEnabled(false)
        // The screen is started again so that it reads the blocked state when it opens.
        driver.start(Intent(driver.app, NotificationActivity::class.java))
        driver.settle(500)
        assertNull(driver.screen(), driver.find("notifications_switch"))
        assertTrue(driver.screen(), driver.find("notifications_off_layout")!!.isShown)
    }
}
