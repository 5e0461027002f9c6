/*
 * Checks the VIP rows on Profile for a VIP member. The benefits screen must list every vipBenefit
 * title seeded in StubServer's contentfulEntries, and a message to the VIP manager must be saved
 * as a contactvipmanager e-mail. The expected titles are read from the store before sign-in, so
 * the test follows the seed data rather than fixed strings.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.VipBenefitActivity
import com.rentetia.tec.ui.activities.VipRequestDirectMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * Job 43: Alice (a VIP member) has VIP rows on Profile from her first start: her VIP benefits, and a request to
 * her VIP manager, which the server stores.
 */
@RunWith(AppTestRunner::class)
class VipTest {
    @Test
    fun vipBenefitsAndVipManager() {
        // Each entry's title sits under its fields object; !! fails the test on an entry with no
        // title.
        val benefits = stored("contentfulEntries") { it.str("contentType") == "vipBenefit" }.map { it.getAsJsonObject("fields").str("title")!! }
        val driver = signIn("alice@example.com", "Password1!")
        driver.openProfileTab()
        driver.scrollTo("VIP benefits")
        driver.tap("VIP benefits")
        assertTrue(driver.screen(), driver.activity is VipBenefitActivity)
        // waitFor gives each title time to appear, since the benefits load after the screen opens.
        for (title in benefits) assertNotNull(driver.screen(), driver.waitFor(title))
        // Back returns to Profile, where the Contact VIP manager row is tapped next.
        driver.back()

        driver.tap("Contact VIP manager")
        assertTrue(driver.screen(), driver.activity is VipRequestDirectMessageActivity)
        assertNotNull(driver.screen(), driver.find("Your VIP manager is here to help."))
        driver.type("member_directory_message_subject_edittext", "Lounge passes")
        driver.type("member_directory_message_body_edittext", "Two lounge passes for my trip next week, please.")
        driver.tap("member_directory_email_send_button")
        driver.settle(2000)
        // The only sign of success on screen is a toast, so the latest toast's text is compared.
        assertEquals(driver.screen(), "Your message has been sent.", ShadowToast.getTextOfLatestToast())

        val request = stored("emails") { it.str("type") == "contactvipmanager" }.single()
        assertEquals("u-alice", request.str("fromUserId"))
        assertEquals("Lounge passes", request.str("subject"))
        assertEquals("Two lounge passes for my trip next week, please.", request.str("message"))
        // The request's profileId must be one of the ids in the member's profiles, so membership
        // in that list is checked rather than equality with one value.
        assertTrue(request.str("profileId") in stored("profiles") { it.str("userId") == "u-alice" }.map { it.str("profileId") })
    }
}
