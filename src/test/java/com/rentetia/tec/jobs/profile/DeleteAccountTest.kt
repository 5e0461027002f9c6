/*
 * Walks Settings to the delete-account screen. A wrong password must show an error and leave the
 * user record in the store. The right password must remove it, store the typed reason under
 * deletedAccounts and return the app to the login screen. A final login attempt with the old
 * credentials must stay on that screen.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.DeleteAccountActivity
import com.rentetia.tec.ui.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 32: Settings, Account settings, Delete account: a wrong password is refused and nothing is deleted;
 * with the right one the server deletes the account, the app returns to the login screen and the member
 * can no longer log in.
 */
@RunWith(AppTestRunner::class)
class DeleteAccountTest {
    @Test
    fun wrongPasswordRefusedThenAccountDeleted() {
        val store = StubServer.start().store()
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openSettings()
        driver.tap("settings_account_settings_layout")
        driver.tap("settings_delete_account_layout")
        assertTrue(driver.screen(), driver.activity is DeleteAccountActivity)

        driver.type("deleteAccountReasonInputView", "Moving abroad")
        driver.type("deleteAccountPasswordInputView", "Wrong1pass")
        driver.tap("confirmDeleteAccountButton")
        // Deleting takes two taps: the screen's confirm button, then "Delete" in the dialog it
        // opens.
        driver.tap("Delete")
        assertNotNull(driver.screen(), driver.waitFor("The current password is incorrect."))
        // The refused attempt must leave the user record in place.
        assertNotNull(store.find("users", "userId", "u-bob"))
        driver.tap("OK")

        // The reason is not typed again: the field still holds it from the first attempt, and the
        // stored reason checked below relies on that.
        driver.type("deleteAccountPasswordInputView", "Secret2!x")
        driver.tap("confirmDeleteAccountButton")
        driver.tap("Delete")
        assertNotNull(driver.screen(), driver.waitFor("Your account has been deleted."))
        assertNull(store.find("users", "userId", "u-bob"))
        assertEquals("Moving abroad", store.find("deletedAccounts", "userId", "u-bob").get("reason").asString)
        driver.tap("OK")
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        // No dialog may remain over the login screen after OK.
        assertNull(driver.screen(), driver.dialog())

        driver.type("email", "bob@example.com")
        driver.type("password", "Secret2!x")
        driver.tap("button_login")
        driver.settle(3000)
        // Still being on the login screen three seconds after tapping Log in is the evidence that
        // the login was refused.
        assertTrue(driver.screen(), driver.activity is LoginActivity)
    }
}
