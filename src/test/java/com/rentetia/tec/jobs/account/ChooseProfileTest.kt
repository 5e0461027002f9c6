/*
 * Logs Alice in through the login screen, then polls until the profile chooser shows, passing the
 * terms and the promotion pop-up on the way. Choosing Globex must reach MainActivity with only
 * Globex on the profile tab. Switching back to Acme from that tab rebuilds MainActivity, and a
 * walk of the tab layout checks that each of the four tabs shows once. Last, Settings is opened
 * from the profile tab and must show the version.
 */
package com.rentetia.tec.jobs.account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.profile.passTermsAndPopups
import com.rentetia.tec.jobs.tapContaining
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.InfoActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.SettingsActivity
import com.rentetia.tec.ui.activities.SwitchProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 8: alice, who has two client profiles, logs in; after the terms the app asks her to choose a profile,
 * she chooses Globex and the profile tab shows it; switched back to Acme there, the tabs show once each.
 * Settings shows the app's version.
 */
@RunWith(AppTestRunner::class)
class ChooseProfileTest {
    @Test
    fun memberWithTwoProfilesChoosesOneAndProfileShowsIt() {
        UserController.instance.logout()
        val driver = AppDriver()
        driver.launch()
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.type("email", "alice@example.com")
        driver.type("password", "Password1!")
        driver.tap("button_login")
        // Up to 30 one-second settles. The chooser ends the loop at once, since it is the screen
        // expected here.
        for (i in 0 until 30) {
            when {
                driver.activity is SwitchProfileActivity -> break
                driver.find("promotion_popup_close_button") != null -> driver.tap("promotion_popup_close_button")
                driver.activity is InfoActivity -> driver.tap("button_agree")
                else -> driver.settle(1000)
            }
        }
        assertTrue(driver.screen(), driver.activity is SwitchProfileActivity)
        assertNotNull(driver.screen(), driver.waitFor("Globex Pte Ltd"))
        assertNotNull(driver.screen(), driver.findContaining("Acme Trading Ltd"))
        // tapContaining clicks the row's clickable parent and settles. passTermsAndPopups then
        // gets past what shows before MainActivity.
        driver.tapContaining("Globex Pte Ltd")
        driver.passTermsAndPopups()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.openProfileTab()
        assertNotNull(driver.screen(), driver.waitFor("Globex Pte Ltd"))
        // findContaining matches parts in any case, so no Acme text anywhere on screen shows the
        // tab holds only Globex.
        assertNull(driver.screen(), driver.findContaining("Acme Trading Ltd"))

        // switched back from the profile tab, the app builds its tabs again: each shows once
        driver.tap("myProfileSwitchProfileButton")
        assertTrue(driver.screen(), driver.activity is SwitchProfileActivity)
        assertNotNull(driver.screen(), driver.waitFor("Acme Trading Ltd"))
        driver.tapContaining("Acme Trading Ltd")
        driver.passTermsAndPopups()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        val tabs = ArrayList<String>()
        // Collects every shown text view under the tab layout, in depth-first order. A tab built
        // twice would add its title twice and fail the list compare.
        fun walk(v: View) {
            if (v is TextView && v.isShown) tabs.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // The !! throws if the tab layout is not found.
        walk(driver.find("tab_layout")!!)
        assertEquals(driver.screen(), listOf("Home", "Bookings", "Events", "My profile"), tabs)

        driver.openProfileTab()
        // Settings sits below the visible part of the profile tab, so it is scrolled into view
        // before the tap.
        driver.scrollTo("Settings")
        driver.tap("Settings")
        assertTrue(driver.screen(), driver.activity is SettingsActivity)
        assertNotNull(driver.screen(), driver.findContaining("Version 2.16.1"))
    }
}
