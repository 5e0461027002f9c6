package com.rentetia.tec.jobs.door

import android.view.View
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/**
 * Job 34: Alice (a seeded mobile key for her first profile) unlocks a door from the speed dial. The app asks
 * for the Bluetooth permissions first: denied, it shows its message; allowed, the door-SDK stand-in opens the
 * door with her key and the success animation shows.
 */
@RunWith(AppTestRunner::class)
class DoorUnlockTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun unlockFromSpeedDial() {
        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("fab")
        driver.tap("Unlock door")
        assertNotNull(driver.screen(), driver.permissionRequest())
        driver.answerPermission(false)
        assertNotNull(driver.screen(), driver.findContaining("Please turn on Bluetooth to unlock the door."))
        driver.tap("Cancel")

        driver.tap("fab")
        driver.tap("Unlock door")
        driver.answerPermission(true)
        // the success animation shows, then closes itself
        val animation = driver.app.resources.getIdentifier("av_from_code", "id", driver.app.packageName)
        assertTrue(driver.screen(), ShadowDialog.getShownDialogs().any { it.findViewById<View>(animation) != null })
    }
}
