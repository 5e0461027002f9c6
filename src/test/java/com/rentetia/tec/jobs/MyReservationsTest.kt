/*
 * Signs Alice in, opens the Bookings tab and waits for "Coworking". It then reads every shown
 * name, type and status in screen order and checks the two seeded rows and the new-booking button.
 * After switching to the Past tab it compares the shown date with the seeded booking's date, read
 * from the server's store.
 */
package com.rentetia.tec.jobs

import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Job 11: a member opens the Bookings tab and sees her seeded reservations: the upcoming and the past
 * coworking day at One Harbour Centre. (Bob's meeting-room booking is left to the booking-details test,
 * which cancels it.)
 */
@RunWith(AppTestRunner::class)
class MyReservationsTest {
    /** Leaves no member signed in for the next test in this process (the app's singletons outlive a test). */
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun bookingsTabListsMyReservations() {
        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        assertNotNull(driver.screen(), driver.waitFor("Coworking"))
        val names = driver.allTexts("bookingResourceNameTextView")
        val kinds = driver.allTexts("bookingResourceTypeTextView")
        // one row in the upcoming list, one in the past list
        assertEquals(driver.screen(), listOf("One Harbour Centre", "One Harbour Centre"), names)
        assertEquals(driver.screen(), listOf("Coworking", "Coworking"), kinds)
        // Only one of the listed statuses needs to be Confirmed.
        assertTrue(driver.screen(), driver.allTexts("bookingStatusTextView").contains("Confirmed"))
        assertNotNull(driver.screen(), driver.find("fabNewBooking"))

        // the Past tab brings the past list on screen: the past coworking day
        driver.tap("Past")
        // The first ten characters of record cw-0002's date, the yyyy-MM-dd part, are parsed.
        // Formatting in Locale.US gives the weekday, the month name, the day without a leading
        // zero and the year.
        val pastDay = LocalDate.parse(Store.str(StubServer.start().store().find("coworkingBookings", "coworkingBookingId", "cw-0002"), "date").substring(0, 10))
        // find returns the first bookingDateTextView, and the cast fails when that is null.
        assertEquals(driver.screen(), pastDay.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)),
            (driver.find("bookingDateTextView") as TextView).text.toString())
    }
}
