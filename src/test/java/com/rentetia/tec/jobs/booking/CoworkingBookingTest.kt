/*
 * Works out the expected seat text from the stub store before the app runs: the centre's bookable
 * quota less the coworking bookings there on the chosen day. That text is both the list row tapped
 * and the figure checked on the details screen. After Confirm, the store must hold exactly one
 * booking for the member on that day at that centre.
 */
package com.rentetia.tec.jobs.booking

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.LocalDate

/**
 * Job 16: Alice (a coworking entitlement at One Harbour Centre) books a coworking seat there for an open day
 * from the Coworking tab; the details show the seats left and one Confirm, which books it.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class CoworkingBookingTest {
    @Test
    fun coworkingSeatIsBookedAndStored() {
        val store = StubServer.start().store()
        // she has a seat booked tomorrow already
        val day = openDayFrom(LocalDate.now().plusDays(2))
        val quota = store.find("centres", "code", "HK-ONE").getAsJsonObject("coworking").get("bookableQuota").asInt
        // Dates are matched by prefix because stored dates carry a time part. Worked: a quota of
        // 10 with 3 booked looks for "7 seats available".
        val booked = store.filter("coworkingBookings") {
            it.get("centreCode").asString == "HK-ONE" && it.get("date").asString.startsWith(day.toString())
        }.size

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        driver.tap("fabNewBooking")
        driver.tap("Coworking")
        driver.tap("bookingDateFilter")
        driver.pickDay(day)
        driver.tap("Confirm")
        driver.tap(driver.scrollListTo("${quota - booked} seats available"))
        assertTrue(driver.screen(), driver.activity is ResourceDetailActivity)
        assertNotNull(driver.screen(), driver.findContaining("One Harbour Centre"))
        assertNotNull(driver.screen(), driver.findContaining("${quota - booked} seats available"))
        assertNull(driver.screen(), driver.findContaining("Unavailable"))
        // one Confirm: the one that follows the centre's availability
        assertNull(driver.screen(), driver.find("Confirm#2"))

        // Only one Confirm exists, so this tap is the booking's confirm.
        driver.tap("Confirm")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is BookingAcknowledgmentActivity)
        assertNotNull(driver.screen(), driver.findContaining("Your booking is confirmed"))
        // The exact midnight date string, plus the count of one, also fails a duplicate booking.
        val stored = store.filter("coworkingBookings") {
            it.get("profileId").asString == "p-alice-1" && it.get("date").asString == "${day}T00:00:00"
        }
        assertEquals(stored.toString(), 1, stored.size)
        assertEquals("HK-ONE", stored[0].get("centreCode").asString)
    }
}
