/*
 * Places one order and then restarts the app, because the rating dialog only appears on a new
 * start. It checks that Submit is disabled until stars are given and then submits. The submission
 * is counted straight from the rows the analytics library keeps in its on-device SQLite database.
 * A second restart must show no dialog. relaunch and recordedRatings are private helpers used only
 * by this test.
 */
package com.rentetia.tec.jobs.food

import android.database.sqlite.SQLiteDatabase
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 39: after Bob's first order, the next start of the app asks him to rate ordering; Submit is enabled
 * once he gives stars, closes the dialog and records the rating once for analytics, and the next start asks no
 * more. (The app sends the rating to analytics only: no server call.)
 */
@RunWith(AppTestRunner::class)
class OrderRatingTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun ratingAskedOnceAfterOrder() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.openStore()
        driver.addToCart("Coffee", "Americano")
        driver.placeOrder("Pay by company")

        // The order alone shows no prompt; only the next start asks for a rating.
        relaunch(driver)
        assertNotNull(driver.screen(), driver.find("ratingBarView"))
        // The button is reached by its "Submit" label below; looking it up by this id must find
        // nothing.
        assertNull(driver.screen(), driver.find("submitRatingButton"))
        val submit = driver.find("Submit")!!
        // With no stars given yet, Submit starts disabled.
        assertTrue(driver.screen(), !submit.isEnabled)
        driver.rate("ratingBarView", 4)
        driver.type("ratingCommentEditText", "Quick and hot")
        // The same view found before rating is read again, so its enabled state changed in place
        // after the stars and comment.
        assertTrue(driver.screen(), submit.isEnabled)
        driver.tap("Submit")
        assertNull(driver.screen(), driver.dialog())
        // one rating, one analytics record
        for (i in 0 until 10) if (recordedRatings(driver) == 0) driver.settle(1000)
        driver.settle(1000)
        assertEquals(1, recordedRatings(driver))

        relaunch(driver)
        assertNull(driver.screen(), driver.find("ratingBarView"))
    }

    /** The ratings in the analytics events that Mixpanel keeps in its database until it sends them. */
    private fun recordedRatings(driver: AppDriver): Int =
        SQLiteDatabase.openDatabase(driver.app.getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM events", null).use { c ->
                var n = 0
                // Each row's stored data is scanned for the event name as a plain substring. The
                // cursor and the read-only database are closed by use.
                while (c.moveToNext()) if (c.getString(0).contains("ordering_feedback_submit")) n++
                n
            }
        }

    /** The member opens the app again from the launcher (and closes the promotion pop-up). */
    private fun relaunch(driver: AppDriver) {
        driver.launch()
        driver.settle(3000)
        // The promotion pop-up is optional, so it is only closed when present.
        if (driver.find("promotion_popup_close_button") != null) driver.tap("promotion_popup_close_button")
        assertTrue(driver.screen(), driver.activity is MainActivity)
    }
}
