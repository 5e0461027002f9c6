/*
 * Checks the signage line on Profile before and after an edit. It first shows the member's name.
 * The edit screen then saves custom text, which the server stores on the profile record and
 * Profile shows in place of the name. The store is held from the start so the saved profile can be
 * read after the app returns.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.allTexts
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.SignageDisplayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** Jobs 33 and 12: Profile shows the signage line; custom signage text is saved, stored by the server and shown on Profile. */
@RunWith(AppTestRunner::class)
class SignageDisplayTest {
    @Test
    fun customSignageTextIsSavedAndShown() {
        val store = StubServer.start().store()
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.waitFor("Bob Chan")
        // the seeded profile shows the personal name on the signage
        for (i in 0 until 20) if (driver.allTexts("my_profile_signage_display_text_view") != listOf("Bob Chan")) driver.settle(500)
        assertEquals(driver.screen(), listOf("Bob Chan"), driver.allTexts("my_profile_signage_display_text_view"))

        driver.tap("myProfileEditSignageDisplayButton")
        assertTrue(driver.screen(), driver.activity is SignageDisplayActivity)
        driver.pick("dropDownTextView", "Custom text")
        driver.type("editTextContainer", "Bob Chan, Acme desk 12")
        driver.tap("saveButton")
        driver.until { driver.activity is MainActivity }
        assertTrue(driver.screen(), driver.activity is MainActivity)
        val profile = store.find("profiles", "profileId", "p-bob-1")
        // Choosing "Custom text" must be stored as display type "2", with the typed text saved
        // alongside it.
        assertEquals("2", profile.get("signageDisplayType").asString)
        assertEquals("Bob Chan, Acme desk 12", profile.get("signageDisplay").asString)
        assertEquals(driver.screen(), listOf("Bob Chan, Acme desk 12"), driver.allTexts("my_profile_signage_display_text_view"))
    }
}
