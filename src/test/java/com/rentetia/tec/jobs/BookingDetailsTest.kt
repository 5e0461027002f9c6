/*
 * Signs Bob in and opens his booking from the Bookings tab. It checks the detail screen's name,
 * time, address and total, then deletes the booking through its confirm dialog. Last it checks
 * that the list holds only event reservations. Fixed settles let the app's loads finish before
 * each check.
 */
package com.rentetia.tec.jobs

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 19: the member opens an upcoming booking's details from the Bookings tab and cancels it.
 * Uses Bob's seeded booking 5004 (Victoria Boardroom, 3:00-5:00 PM, HKD 800 an hour).
 */
@RunWith(AppTestRunner::class)
class BookingDetailsTest {
    /** Leaves no member signed in for the next test in this process (the app's singletons outlive a test). */
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun upcomingBookingDetailsAndCancel() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_bookings")
        driver.settle(3000)
        // his event reservations come first in the list: scroll down to the booking
        driver.scrollTo("bookingResourceNameTextView")
        driver.tapContaining("Victoria Boardroom")
        driver.settle(2000)
        // Each assert takes the screen dump as its message, so a failure shows what was on screen.
        assertTrue(driver.screen(), driver.activity is BookingDetailActivity)
        assertNotNull(driver.screen(), driver.findContaining("Victoria Boardroom"))
        assertNotNull(driver.screen(), driver.findContaining("3:00 PM - 5:00 PM"))
        assertNotNull(driver.screen(), driver.findContaining("Level 12, 1 Harbour Road"))
        // Two hours at 800 an hour: 2 × 800 = 1,600.
        assertNotNull(driver.screen(), driver.findContaining("HKD1,600.00"))

        driver.tap("deleteBookingButton")
        assertNotNull(driver.screen(), driver.dialog())
        // The dialog's button is matched by its text.
        driver.tap("Delete")
        driver.settle(3000)
        // After the delete the app is back on MainActivity, and both the booking's name and its
        // row are gone.
        assertTrue(driver.screen(), driver.activity is MainActivity)
        assertNull(driver.screen(), driver.findContaining("Victoria Boardroom"))
        // only his event reservations stay listed
        assertNull(driver.screen(), driver.find("bookingResourceNameTextView"))
        assertNotNull(driver.screen(), driver.find("reservation_name"))
    }
}
