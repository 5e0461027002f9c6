/*
 * Sends a direct message from the member directory: search, open a member's details, write and
 * send. Success is confirmed through the toast, the return to the details screen and the stored
 * email. That email must name the recipient by profile id, found through the recipient's user id,
 * and the sender by user id.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.MemberDirectoryDetailsActivity
import com.rentetia.tec.ui.activities.MemberDirectoryDirectMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** Job 26: from the directory, Bob sends Carol a direct message; the server stores it for her profile. */
@RunWith(AppTestRunner::class)
class DirectMessageTest {
    @Test
    fun directMessageIsSentAndStored() {
        val subject = "Lunch on Friday?"
        val message = "Shall we meet at the level 12 coffee bar at noon?"
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.tap("app_bar_search_view")
        assertTrue(driver.screen(), driver.activity is DirectoryActivity)
        driver.type("directorySearchEditText", "Carol")
        assertNotNull(driver.screen(), driver.waitFor("Carol Ng"))
        driver.tap("Carol Ng")
        assertTrue(driver.screen(), driver.activity is MemberDirectoryDetailsActivity)
        driver.tap("member_directory_send_message_button")
        assertTrue(driver.screen(), driver.activity is MemberDirectoryDirectMessageActivity)

        driver.type("member_directory_message_subject_edittext", subject)
        // With only the subject filled in, Send must still be disabled, because the body is
        // required too.
        assertFalse(driver.find("member_directory_email_send_button")!!.isEnabled)
        driver.type("member_directory_message_body_edittext", message)
        driver.tap("member_directory_email_send_button")
        driver.settle(2000)
        // The settle gives the send time to finish before the toast and the screen are checked.
        // The screen must be back on the member's details.
        assertEquals(driver.screen(), "Your message has been sent.", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is MemberDirectoryDetailsActivity)

        // single() requires exactly one profile for that user id, so the recipient's profile id is
        // unambiguous.
        val carolProfile = stored("profiles") { it.str("userId") == "u-carol" }.single().str("profileId")
        // Exactly one email of type "memberdirectory" may be stored, so a duplicate send fails the
        // test.
        val mail = stored("emails") { it.str("type") == "memberdirectory" }.single()
        assertEquals(carolProfile, mail.str("recipientProfileId"))
        assertEquals("u-bob", mail.str("fromUserId"))
        assertEquals(subject, mail.str("subject"))
        assertEquals(message, mail.str("message"))
    }
}
