/*
 * Sends a help-desk request for one service from the speed-dial button. A first send with the
 * subject cleared must be refused: the button stays disabled, the screen stays and no
 * "servicerequest" email is stored. After a subject is typed the send goes through and the app
 * returns to the service list. The stored request must carry the member's profile id, the subject
 * and the message.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.ServiceRequestActivity
import com.rentetia.tec.ui.activities.ServiceRequestDirectMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * Job 40: speed dial, Help desk, a service: the subject comes filled in with the service; an emptied subject
 * keeps Send disabled; the request sent is stored by the server.
 */
@RunWith(AppTestRunner::class)
class HelpDeskTest {
    @Test
    fun serviceRequestIsStored() {
        val message = "Please book a courier to Kowloon for 3 pm."
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.tap("fab")
        driver.tap("Help desk")
        assertTrue(driver.screen(), driver.activity is ServiceRequestActivity)
        driver.tap("Business concierge")
        assertTrue(driver.screen(), driver.activity is ServiceRequestDirectMessageActivity)
        // The service's name must appear on the message screen, where the subject is filled in
        // from the chosen service.
        assertTrue(driver.screen(), driver.find("Business concierge") != null)

        driver.type("member_directory_message_body_edittext", message)
        // The subject is emptied after the body is typed, so the subject is the only missing
        // field.
        driver.type("member_directory_message_subject_edittext", "")
        driver.tap("member_directory_email_send_button")
        assertFalse(driver.find("member_directory_email_send_button")!!.isEnabled)
        assertTrue(driver.screen(), driver.activity is ServiceRequestDirectMessageActivity)
        // The refused send may store nothing, so the later single() sees only the accepted
        // request.
        assertTrue(stored("emails") { it.str("type") == "servicerequest" }.isEmpty())

        driver.type("member_directory_message_subject_edittext", "Courier")
        driver.tap("member_directory_email_send_button")
        driver.settle(2000)
        assertEquals(driver.screen(), "Your message has been sent.", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is ServiceRequestActivity)
        val request = stored("emails") { it.str("type") == "servicerequest" }.single()
        assertEquals(stored("profiles") { it.str("userId") == "u-bob" }.single().str("profileId"), request.str("profileId"))
        assertEquals("Courier", request.str("subject"))
        assertEquals(message, request.str("message"))
    }
}
