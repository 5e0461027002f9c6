/*
 * Edits the job title on the profile screen, saves it and checks the toast and the stored value.
 * It then picks a generated image as the new photo and waits for the server to store a picture
 * URL. Going back, the Profile tab must show the new title. The photo path uses a JVM temp file
 * handed to the driver's image picker.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.EditProfileActivity
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Job 28: edit profile from Profile: a field changed and saved, stored by the server and shown on Profile; a new photo. */
@RunWith(AppTestRunner::class)
class EditProfileTest {
    @Test
    fun editedJobTitleAndPhotoAreSavedAndShown() {
        val store = StubServer.start().store()
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        assertNotNull(driver.screen(), driver.waitFor("Bob Chan"))
        driver.tap("myProfileEditPersonalProfileButton")
        // The current title showing means the profile has loaded into the fields before any edit.
        assertNotNull(driver.screen(), driver.waitFor("Analyst"))
        assertTrue(driver.screen(), driver.activity is EditProfileActivity)
        // the user waits for the "Loading…" dialog to go: until then it takes the touches
        assertTrue(driver.screen(), driver.until { driver.dialog() == null })

        driver.type("editProfileJobTitleInputView", "Senior Analyst")
        driver.tap("editProfileSaveButton")
        driver.settle(2000)
        val saved = driver.screen()
        // Toasts appear in the screen dump as text prefixed with "toast: ".
        assertTrue(saved, saved.contains("toast: Your settings were successfully updated"))
        assertEquals("Senior Analyst", store.find("users", "userId", "u-bob").get("jobTitle").asString)

        // a photo from the system picker, passed on uncropped by the cropper
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A 48 by 48 RGB image left at its default pixels; only a decodable PNG is needed.
        ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", photo)
        driver.tap("my_profile_image_view")
        driver.pickImage(photo)
        // "?.isJsonNull == false" is true only when pictureUrl exists and is not JSON null, so
        // both a missing and a null URL keep the poll going. The poll's result is not asserted;
        // the next lines check the value.
        driver.until { store.find("users", "userId", "u-bob").get("pictureUrl")?.isJsonNull == false }
        val pictureUrl = store.find("users", "userId", "u-bob").get("pictureUrl")
        assertTrue(driver.screen(), pictureUrl != null && !pictureUrl.isJsonNull && pictureUrl.asString.contains("/pictures/"))

        driver.back()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        // After going back, Profile must show the saved title, not the old one.
        assertNotNull(driver.screen(), driver.waitFor("Senior Analyst"))
    }
}
