/*
 * Sends feedback from Profile: a star rating, a category and a comment. It then checks the
 * thank-you toast and the return to MainActivity. Exactly one email of type "feedback" must be
 * stored, holding the rating, category, comment and sender.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Job 46: Profile, Feedback: a rated, categorised comment is sent and stored; the app thanks the member and closes the form. */
@RunWith(AppTestRunner::class)
class FeedbackTest {
    @Test
    fun feedbackIsSent() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.tap("Feedback")
        assertTrue(driver.screen(), driver.activity is ShareFeedbackActivity)

        driver.rate("ratingBarView", 4)
        driver.pick("dropDownTextView", "Community")
        // Submit stays disabled after the rating and category are set, until a comment is typed.
        assertTrue(!driver.find("submitButton")!!.isEnabled)
        driver.type("editTextContainer", "The coffee bar is great.")
        driver.tap("submitButton")
        driver.settle(2000)
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is MainActivity)

        // single() fails if no feedback email, or more than one, was stored.
        val sent = StubServer.start().store().filter("emails") { it.get("type").asString == "feedback" }.single()
        assertEquals(4, sent.get("rating").asInt)
        assertEquals("Community", sent.get("service").asString)
        assertEquals("The coffee bar is great.", sent.get("feedback").asString)
        assertEquals("u-bob", sent.get("fromUserId").asString)
    }
}
