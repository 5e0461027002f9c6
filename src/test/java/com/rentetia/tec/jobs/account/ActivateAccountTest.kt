/*
 * Walks account activation against the stub server, starting on the login screen with no member
 * signed in, after the terms if they show. The activation form is filled and sent, and the mailed
 * code is read from the server's mail log. A changed code must be refused with no user created,
 * while the real code creates the user. A normal login then reaches MainActivity, and the profile
 * tab shows the new member's name.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.ActivateAccountVerificationActivity
import com.rentetia.tec.ui.activities.InfoActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 7: an invited member activates an account from the login screen: the server mails a code; a wrong
 * code is refused, the mailed one creates the user, who then logs in for the first time.
 */
@RunWith(AppTestRunner::class)
class ActivateAccountTest {
    @Test
    fun invitedMemberActivatesWithTheMailedCodeAndLogsIn() {
        // Logged out first, because the app's singletons keep any member from an earlier test.
        UserController.instance.logout()
        val server = StubServer.start()
        val email = "dave@example.com"
        val password = "Welcome9x"
        val driver = AppDriver()
        driver.launch()
        driver.settle(3000)
        // The terms show only when not yet agreed, so this tap is conditional.
        if (driver.activity is InfoActivity) driver.tap("button_agree")
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.tap("button_activate_account")
        driver.type("activate_account_email", email)
        driver.type("activate_account_password", password)
        driver.type("activate_account_confirm_password", password)
        driver.tap("activate_account_terms_and_conditions_checkbox")
        driver.tap("activate_account_button_next")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is ActivateAccountVerificationActivity)

        // The newest mail to this address, a line starting with "email:", holds the code as its
        // last space-separated word.
        val code = server.mails.last { it.startsWith("$email:") }.substringAfterLast(' ')
        // Each character steps up by one and 9 wraps to 0, so every digit differs: 1990 becomes
        // 2001.
        val wrong = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
        driver.type("activate_verification_code", wrong)
        driver.tap("activate_verification_submit")
        assertNotNull(driver.screen(), driver.waitFor("Your identity is not verified."))
        // The refused code must leave no user in the store.
        assertNull(server.store().find("users", "email", email))
        driver.tap("generic_dialog_button_ok")

        driver.type("activate_verification_code", code)
        driver.tap("activate_verification_submit")
        assertNotNull(driver.screen(), driver.waitFor("Account activated"))
        // The accepted code creates the user record, and its firstName is read back from the
        // store.
        assertEquals("Dave", server.store().find("users", "email", email)?.get("firstName")?.asString)
        driver.tap("generic_dialog_button_ok")
        assertTrue(driver.screen(), driver.activity is LoginActivity)

        driver.type("email", email)
        driver.type("password", password)
        driver.tap("button_login")
        // Up to 15 passes past the terms and the pop-up. MainActivity ends the loop only after
        // pass 3, which leaves time for screens that show late.
        for (i in 0 until 15) {
            when {
                driver.activity is InfoActivity -> driver.tap("button_agree")
                driver.find("promotion_popup_close_button") != null -> driver.tap("promotion_popup_close_button")
                driver.activity is MainActivity && i > 3 -> break
                else -> driver.settle(1000)
            }
        }
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.openProfileTab()
        assertNotNull(driver.screen(), driver.waitFor("Dave Lee"))
    }
}
