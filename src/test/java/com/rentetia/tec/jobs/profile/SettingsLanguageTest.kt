/*
 * Walks through Settings in one signed-in session. A long press opens the device-information
 * panel, then a language change must reach the server's user record, restart the app and show up
 * in Settings afterwards. The server store is read directly to confirm the saved language code.
 */
package com.rentetia.tec.jobs.profile

import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 29: Settings: a long press on the version opens the device information; a new language is stored on
 * the account, the app starts again, and Settings shows it.
 */
@RunWith(AppTestRunner::class)
class SettingsLanguageTest {
    @Test
    fun deviceInfoAndLanguage() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.openSettings()

        driver.longPress("app_version_text_view")
        assertNotNull(driver.screen(), driver.find("device_settings_list"))
        // The device list must contain two numbers joined by " x ", such as "1080 x 1920",
        // somewhere in its texts.
        assertTrue(driver.screen(), Regex("\\d+ x \\d+").containsMatchIn(driver.texts()))
        driver.tap("device_settings_close")
        // Closing the panel must take the list off the screen, not just cover it.
        assertNull(driver.screen(), driver.find("device_settings_list"))

        driver.tap("settings_change_language_layout")
        driver.tap("繁體中文")
        driver.tap("Confirm")
        // This settle gives the language update time to reach the server and the app time to
        // restart before the store is read.
        driver.settle(4000)
        val bob = StubServer.start().store().find("users", "email", "bob@example.com")
        assertEquals("zh-Hant", bob.get("language").asString)
        // the app starts again from its launcher, with the terms in the new language
        driver.passTermsAndPopups()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.openSettings()
        assertEquals(driver.screen(), "繁體中文", (driver.find("settings_language_text_view") as TextView).text.toString())
    }
}
