/*
 * Drives the signed-in app through the QR scanner and then checks what the stub server stored. It
 * reaches the scanner through the speed dial, grants the camera permission and closes the
 * first-use screen before feeding scan strings through the driver. A valid coworking URL must add
 * exactly one sign-in record for the member, with its query parameters in named fields. An unknown
 * URL must raise an error message that both Back and OK dismiss.
 */
package com.rentetia.tec.jobs.door

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.QRCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer

/**
 * Job 35: Bob opens the QR scanner from the speed dial, allows the camera, closes the first-time usage
 * screen and scans a coworking sign-in code: the server stores his sign-in at the code's centre. A code the
 * app does not know is refused; the "My QR code" tab shows his own code.
 */
@RunWith(AppTestRunner::class)
class QRCodeTest {
    /**
     * UserController is fetched through getInstance(), so the session outlives the test unless
     * logged out here; the next test would otherwise start already signed in.
     */
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun scanSignInAndShowMyCode() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("fab")
        driver.tap("QR scanner")
        driver.answerPermission(true)
        assertTrue(driver.screen(), driver.activity is QRCodeActivity)
        driver.tap("closeButton")

        // The query maps to stored fields: centreCode stays centreCode, coreHubConnectionId
        // becomes connectionId, and desk=7 ends up as "desk" inside signInMetadata, as the asserts
        // below check.
        driver.scan("https://mytec.example/coworking/signin?centreCode=HK-ONE&coreHubConnectionId=conn-42&desk=7")
        // Filtering by profile id keeps other records in the shared store from counting; requiring
        // exactly one also fails if a single scan is sent twice.
        val signins = StubServer.start().store().filter("coworkingSignins") { Store.str(it, "profileId") == "p-bob-1" }
        assertEquals(driver.screen(), 1, signins.size)
        assertEquals("HK-ONE", Store.str(signins[0], "centreCode"))
        assertEquals("conn-42", Store.str(signins[0], "connectionId"))
        assertEquals("7", signins[0].getAsJsonObject("signInMetadata").get("desk").asString)
        // Gives the app time to finish handling the accepted scan before the next string is fed to
        // the scanner.
        driver.settle(2000)

        driver.scan("https://example.com/menu")
        assertNotNull(driver.screen(), driver.findContaining("This QR code is not valid."))
        // Back closes the message as OK does: the scanner reads again
        driver.back()
        driver.scan("https://example.com/menu")
        assertNotNull(driver.screen(), driver.findContaining("This QR code is not valid."))
        driver.tap("generic_dialog_button_ok")

        // The test only checks that the member's code image is present; its content is not
        // compared.
        driver.tap("My QR code")
        assertNotNull(driver.screen(), driver.find("qrCodeImageView"))
    }
}
