/*
 * Changes the password through Settings. tickedRules reads which rule ticks are green after each
 * typed password. The test checks the field and rule order on screen, that typed passwords are
 * hidden, that the server stores the new password, and that the new password works after logging
 * out. Fields are addressed by their hint text, so changed hints break the test.
 */
package com.rentetia.tec.jobs.profile

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.R
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 29: Settings, Change password: the fields (found by their hints) hide what is typed, the rule ticks follow
 * the typed password, the server stores the new password and it works at the next login.
 */
@RunWith(AppTestRunner::class)
class ChangePasswordTest {
    /** The rules whose tick beside the label is green. */
    private fun AppDriver.tickedRules(): Set<String> {
        // A tick counts as green when its colour filter equals a SRC_ATOP filter of font_green.
        // The filter's equality compares colour and mode, so one built the same way matches.
        val green = PorterDuffColorFilter(app.getColor(R.color.font_green), PorterDuff.Mode.SRC_ATOP)
        // The four rule ids run one to four; each green tick is mapped to its label's text.
        return listOf("one", "two", "three", "four").filter {
            (find("password_rule_${it}_check_icon") as ImageView).colorFilter == green
        }.map { (find("password_rule_$it") as android.widget.TextView).text.toString() }.toSet()
    }

    @Test
    fun ruleTicksFollowThePasswordAndTheNewOneLogsIn() {
        val store = StubServer.start().store()
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openSettings()
        driver.tap("settings_change_password_layout")
        // the fields in the order current, new, confirm, then the rules one to four
        val rules = listOf("At least one lower-case letter", "At least one upper-case letter", "At least one number", "8 to 16 characters")
        val order = listOf("Current password", "New password", "Confirm new password") + rules
        // Sorting the labels by where they appear in the dump must keep the given order. A missing
        // label has indexOf -1 and sorts first, so it also fails.
        assertEquals(driver.screen(), order, order.sortedBy { driver.screen().indexOf(it) })
        driver.type("New password", "abc")
        // "abc" has lower case only and length 3, outside 8 to 16, so only rule one ticks.
        assertEquals(driver.screen(), setOf(rules[0]), driver.tickedRules())
        driver.type("New password", "ABC12345")
        // "ABC12345" has upper case, digits and length 8, but no lower case. This set holds only
        // if typing replaces the field's text rather than appending to "abc".
        assertEquals(driver.screen(), setOf(rules[1], rules[2], rules[3]), driver.tickedRules())

        driver.type("Current password", "Secret2!x")
        driver.type("New password", "Newpass9z")
        driver.type("Confirm new password", "Newpass9z")
        // typed passwords are hidden
        assertFalse(driver.screen(), driver.screen().contains("Newpass9z"))
        driver.tap("Confirm")
        assertNotNull(driver.screen(), driver.waitFor("Your password has been changed"))
        assertEquals("Newpass9z", store.find("users", "userId", "u-bob").get("password").asString)
        driver.tap("OK")

        driver.tap("settings_logout_layout")
        driver.settle(2000)
        // The helper first asserts the login screen, so the logout must have landed there within
        // the two seconds.
        driver.logInAtLoginScreen("bob@example.com", "Newpass9z")
        assertTrue(driver.screen(), driver.activity is MainActivity)
    }
}
