/*
 * Walks the password reset flow from the login screen. It makes two submissions against the stub
 * server, the first refused and the second accepted, then opens the link the server recorded as
 * mailed as a deep link. Each stage asserts which activity is on top before moving on, so a
 * failure points at the step that left the wrong screen.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.ForgotPasswordActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.WebBrowserActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 6: from the login screen, "Forgot password?" opens the reset screen; an unknown address is refused
 * by the server, a member's address is accepted and the screen closes back to the login; the link the server
 * mails opens the reset page in the app's browser.
 */
@RunWith(AppTestRunner::class)
class ForgotPasswordTest {
    @Test
    fun forgotPasswordSendsTheRequest() {
        // no session left by an earlier test in this JVM (the app's own logout clears it)
        UserController.instance.logout()
        val driver = AppDriver()
        driver.launch()
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.tap("button_forgot_password")
        assertTrue(driver.screen(), driver.activity is ForgotPasswordActivity)

        // The refused address goes first, so the reset screen must stay open after its dialog; the
        // same screen is then reused for the accepted address.
        driver.type("forgot_password_email", "nobody@example.com")
        driver.tap("forgot_password_submit")
        assertTrue(driver.screen(), driver.waitUntilShown("We could not send the reset link. Please check the email address."))
        driver.tap("generic_dialog_button_ok")
        assertTrue(driver.screen(), driver.activity is ForgotPasswordActivity)

        driver.type("forgot_password_email", "bob@example.com")
        driver.tap("forgot_password_submit")
        assertTrue(driver.screen(), driver.waitUntilShown("We have sent you a link to reset your password."))
        driver.tap("generic_dialog_button_ok")
        driver.settle(1000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)

        // the mailed link (job 2) opens the site's reset page in the app's browser, with no Agree button
        val link = StubServer.start().mails.last { it.startsWith("bob@example.com:") }.substringAfterLast(' ')
        driver.open(link)
        assertTrue(driver.screen(), driver.activity is WebBrowserActivity)
        // The trailing newline makes this match the whole link on its own line, not a longer
        // address that begins with it.
        assertTrue(driver.screen(), driver.screen().contains("web: $link\n"))
        assertNull(driver.screen(), driver.find("button_agree"))
    }
}
