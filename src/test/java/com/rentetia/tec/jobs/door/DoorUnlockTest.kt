/*
 * Unlocks a door from the speed dial twice, first denying the permission request and then granting
 * it, and takes a shown dialog holding the animation view as proof of success. It then leaves the
 * app, relaunches, and taps the splash's unlock button. A lifecycle callback counts MainActivity
 * creations during the relaunch, so a splash that opens the main screen twice fails. The @After
 * logout keeps the session from carrying into other tests in the same JVM.
 */
package com.rentetia.tec.jobs.door

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.view.View
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.PromotionPopupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/**
 * Job 34: Alice (a seeded mobile key for her first profile) unlocks a door from the speed dial. The app asks
 * for the Bluetooth permissions first: denied, it shows its message; allowed, the door-SDK stand-in opens the
 * door with her key and the success animation shows. Back leaves the app; at the next start the splash's unlock
 * button opens the door and the app goes on to its main screen once.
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
        assertNotNull(driver.screen(), driver.findContaining("Please allow the app to use Bluetooth to unlock the door."))
        driver.tap("Cancel")

        driver.tap("fab")
        driver.tap("Unlock door")
        driver.answerPermission(true)
        // the success animation shows, then closes itself
        val animation = driver.app.resources.getIdentifier("av_from_code", "id", driver.app.packageName)
        // getShownDialogs lists dialogs shown so far, so this holds even after the animation
        // dialog has closed.
        assertTrue(driver.screen(), ShadowDialog.getShownDialogs().any { it.findViewById<View>(animation) != null })

        // Back leaves the app; on its next start the splash's button opens the door, and the app goes on once
        driver.settle(3000)
        driver.back()
        // A null activity means Back left no activity on top.
        assertNull(driver.screen(), driver.activity)
        // Registered after Back, so only creations during the relaunch are counted.
        var mainStarts = 0
        driver.app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) { if (a is MainActivity) mainStarts++ }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        driver.launch(0)
        driver.tap("unlock_door_button")
        driver.settle(5000)
        // The promotion pop-up may sit above the main screen at this point.
        assertTrue(driver.screen(), driver.activity is MainActivity || driver.activity is PromotionPopupActivity)
        assertEquals(1, mainStarts)
    }
}
