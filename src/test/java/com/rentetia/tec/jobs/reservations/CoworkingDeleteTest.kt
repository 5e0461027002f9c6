/*
 * Deletes one upcoming coworking booking through its detail screen and checks the effect on both
 * sides. The server store must lose that booking, keep the member's other coworking booking and
 * add one day back to the entitlement. The Bookings list must then show the meeting room first and
 * no coworking row.
 */
package com.rentetia.tec.jobs.reservations

import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer

/**
 * Job 19, a coworking day: Alice opens her upcoming coworking booking from the Bookings tab and deletes it;
 * the server drops it and gives the day back to her coworking entitlement, and the upcoming list no
 * longer shows it.
 */
@RunWith(AppTestRunner::class)
class CoworkingDeleteTest {
    /**
     * Logs out of the shared UserController after each test, so the next test does not start with
     * this member still signed in.
     */
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun deleteUpcomingCoworkingBooking() {
        val store = StubServer.start().store()
        val entitlement = store.find("entitlements", "id", "ent-alice-cw")
        // Read before signing in so the count after deletion can be compared with it: with 5 days
        // left, the store must hold 6 afterwards.
        val daysLeft = entitlement.get("remainingQuantity").asInt

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        assertNotNull(driver.screen(), driver.waitFor("One Harbour Centre"))
        driver.tap("bookingResourceNameTextView")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is BookingDetailActivity)

        driver.tap("deleteBookingButton")
        // Deleting asks for confirmation in a dialog, and the booking is removed only after
        // "Delete" is tapped in it.
        assertNotNull(driver.screen(), driver.dialog())
        driver.tap("Delete")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is MainActivity)
        assertNull(store.find("coworkingBookings", "coworkingBookingId", "cw-0001"))
        // The second booking must survive, so the test catches a delete that removes more than the
        // chosen booking.
        assertNotNull(store.find("coworkingBookings", "coworkingBookingId", "cw-0002"))
        assertEquals(daysLeft + 1, store.find("entitlements", "id", "ent-alice-cw").get("remainingQuantity").asInt)
        // the upcoming list now opens with her meeting room, and no coworking row shows
        assertEquals(driver.screen(), "Meeting room", (driver.find("bookingResourceTypeTextView") as TextView).text.toString())
        assertNull(driver.screen(), driver.find("Coworking"))
    }
}
