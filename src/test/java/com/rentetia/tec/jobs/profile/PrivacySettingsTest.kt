/*
 * Signs in an admin and sets both her personal and her company privacy to private, then checks
 * both records in the stub store. It logs out, logs in as another member and opens the directory
 * from the home search. Neither the admin nor her company may be listed there.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.PrivacySettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 30: an admin makes herself and her company private in Settings, Privacy; the server stores both, and
 * another member's directory no longer lists her or the company.
 */
@RunWith(AppTestRunner::class)
class PrivacySettingsTest {
    @Test
    fun memberAndCompanyMadePrivateLeaveTheDirectory() {
        val store = StubServer.start().store()
        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.openSettings()
        driver.tap("settings_privacy_settings_layout")
        assertTrue(driver.screen(), driver.activity is PrivacySettingsActivity)
        // the company options open to an admin once her user has loaded
        for (i in 0 until 20) if (driver.find("company_privacy_private")?.isEnabled != true) driver.settle(500)
        driver.tap("personal_privacy_private")
        driver.tap("company_privacy_private")
        // The company change is tapped last, so the poll waits for it; its result is not asserted,
        // and the lines below check both values.
        driver.until { store.find("clients", "clientId", "c-acme").get("accessibility").asString == "Private" }
        // No dialog may be left over the screen once both changes are saved.
        assertNull(driver.screen(), driver.dialog())
        assertEquals("Private", store.find("users", "userId", "u-alice").get("accessibility").asString)
        assertEquals("Private", store.find("clients", "clientId", "c-acme").get("accessibility").asString)

        // Going back reaches Settings, where the logout row is.
        driver.back()
        driver.tap("settings_logout_layout")
        driver.settle(2000)
        driver.logInAtLoginScreen("carol@officehub.example", "Staff3!pass")
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.tap("action_home")
        driver.tap("app_bar_search_view")
        assertTrue(driver.screen(), driver.activity is DirectoryActivity)
        // Waiting for a listed member first ensures the directory has loaded, so the absence check
        // cannot pass on an empty list.
        assertNotNull(driver.screen(), driver.waitFor("Carol Ng"))
        assertNull(driver.screen(), driver.findContaining("Alice Martin"))
        driver.tap("Companies")
        // The same load-first rule holds for the companies list before Acme's absence is checked.
        assertNotNull(driver.screen(), driver.waitFor("Globex Pte Ltd"))
        assertNull(driver.screen(), driver.findContaining("Acme Trading Ltd"))
    }
}
