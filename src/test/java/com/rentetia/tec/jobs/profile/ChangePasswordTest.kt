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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 29: Settings, Change password: the rule ticks follow the typed password, the server stores the new
 * password and it works at the next login.
 */
@RunWith(AppTestRunner::class)
class ChangePasswordTest {
    /** The rules whose tick beside the label is green. */
    private fun AppDriver.tickedRules(): Set<String> {
        val green = PorterDuffColorFilter(app.getColor(R.color.font_green), PorterDuff.Mode.SRC_ATOP)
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
        driver.type("newPasswordEditTextContainer", "abc")
        assertEquals(driver.screen(), setOf("At least one lower-case letter"), driver.tickedRules())
        driver.type("newPasswordEditTextContainer", "ABC12345")
        assertEquals(driver.screen(), setOf("At least one upper-case letter", "At least one number", "8 to 16 characters"), driver.tickedRules())

        driver.type("oldPasswordEditTextContainer", "Secret2!x")
        driver.type("newPasswordEditTextContainer", "Newpass9z")
        driver.type("confirmNewPasswordEditTextContainer", "Newpass9z")
        driver.tap("Confirm")
        assertNotNull(driver.screen(), driver.waitFor("Your password has been changed"))
        assertEquals("Newpass9z", store.find("users", "userId", "u-bob").get("password").asString)
        driver.tap("OK")

        driver.tap("settings_logout_layout")
        driver.settle(2000)
        driver.logInAtLoginScreen("bob@example.com", "Newpass9z")
        assertTrue(driver.screen(), driver.activity is MainActivity)
    }
}
