/*
 * Fills the Refer a friend form on Profile, submits it, then reads StubServer's store to check
 * that one lead and one member-referral e-mail were saved with the entered values. The form's rows
 * share the editTextContainer and dropDownTextView ids, so the driver's selectors tell them apart
 * with a #1 to #4 suffix. The test ends by dismissing the thank-you message back to the tabs.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MemberReferralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 45: Profile, Refer a friend: the filled form goes to the web-to-lead form (stored as a lead) and the
 * friend's referral e-mail is stored; the member is thanked.
 */
@RunWith(AppTestRunner::class)
class ReferAFriendTest {
    @Test
    fun referralIsStoredAsLead() {
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.scrollTo("Refer a friend")
        driver.tap("Refer a friend")
        assertTrue(driver.screen(), driver.activity is MemberReferralActivity)
        driver.settle(1000)

        driver.type("editTextContainer#1", "Dana Lee")
        driver.type("editTextContainer#2", "Lee Design")
        driver.pick("dropDownTextView#1", "Hong Kong")
        driver.type("editTextContainer#3", "91234567")
        driver.type("editTextContainer#4", "dana@leedesign.example")
        driver.pick("dropDownTextView#2", "Coworking")
        // Submit stays disabled with every field filled until the terms checkbox is ticked, so
        // this check must come before the tap on the checkbox.
        assertFalse(driver.find("button_submit_referral")!!.isEnabled)
        driver.tap("member_referral_agree_tnc_checkbox")
        assertTrue(driver.screen(), driver.find("button_submit_referral")!!.isEnabled)
        driver.tap("button_submit_referral")
        // Two seconds let the lead and the e-mail request reach the server before the store is
        // read.
        driver.settle(2000)
        assertNotNull(driver.screen(), driver.find("Thank you! We have received your referral."))

        // single() also proves that one submit posted exactly one lead.
        val lead = stored("leads").single()
        // The full name typed into one field is split at the space: the first word becomes
        // first_name, the rest last_name.
        assertEquals("Dana", lead.str("first_name"))
        assertEquals("Lee", lead.str("last_name"))
        assertEquals("Lee Design", lead.str("company"))
        assertEquals("91234567", lead.str("phone"))
        assertEquals("dana@leedesign.example", lead.str("email"))
        // The two picked drop-down values are stored under the form's field keys asserted here,
        // not under readable names.
        assertEquals("Hong Kong", lead.str("00N90000003gh5a"))
        assertEquals("Coworking", lead.str("00N90000003ggrg"))
        // The referral e-mail is addressed to the friend's address and carries the name as typed,
        // not split.
        val mail = stored("emails") { it.str("type") == "memberreferral" }.single()
        assertEquals("dana@leedesign.example", mail.str("email"))
        assertEquals("Dana Lee", mail.str("referralName"))

        // Tapping OK on the thank-you message returns to the tabs.
        driver.tap("OK")
        assertTrue(driver.screen(), driver.activity is MainActivity)
    }
}
