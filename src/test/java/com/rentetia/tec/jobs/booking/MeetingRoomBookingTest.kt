/*
 * Two tests share the stub store and openHarbourRoom, which signs in, filters the day and hour,
 * opens the room's details and waits for its hourly price. The first pays by company after a
 * refused promo code and a cancelled pay-now switch. It checks the stored booking and its listing,
 * then checks that the same room on the same day now shows the hour unavailable. The second picks
 * pay now and lets the payment fail, then checks that an order was opened but no booking was kept.
 * Each test uses its own day, so neither test's booking affects the other.
 */
package com.rentetia.tec.jobs.booking

import com.google.gson.JsonObject
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.LocalDate

/**
 * Job 14: Bob books the Harbour Room (HK-ONE-MR01, HKD 400 an hour; he has no room packages) from 10:00 to
 * 11:00 on an open day, through the date and time filters (the time block is dragged on the timeline); the
 * room, then taken at that hour, shows the hour unavailable on its timeline, on that hour's lines.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MeetingRoomBookingTest {
    private val store = StubServer.start().store()

    /**
     * Room code plus exact start time; each test passes its own day.
     */
    private fun bookingsAt(day: LocalDate): List<JsonObject> = store.filter("bookings") {
        it.get("roomCode").asString == "HK-ONE-MR01" && it.get("startDate").asString == "${day}T10:00:00"
    }

    /** From the Bookings tab: a new booking of the Harbour Room on [day], 10:00 to 11:00; ends on its details. */
    private fun openHarbourRoom(day: LocalDate): AppDriver {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_bookings")
        driver.tap("fabNewBooking")
        driver.filterDayTenToEleven(day)
        driver.tap(driver.scrollListTo("Harbour Room"))
        assertTrue(driver.screen(), driver.activity is ResourceDetailActivity)
        assertNotNull(driver.screen(), driver.waitFor("HKD400.00"))
        return driver
    }

    @Test
    fun companyPaidBookingIsStoredAndListedAndARefusedPromoCodeIsNotSent() {
        val day = openDayFrom(LocalDate.now().plusDays(3))
        val driver = openHarbourRoom(day)

        driver.tap("Enter promo code")
        driver.type("promocodeEditTextContainer", "NOSUCHCODE")
        driver.tap("Apply")
        // The refusal must show before Cancel; the promo link still offered afterwards shows no
        // code was applied.
        assertNotNull(driver.screen(), driver.waitFor("This promo code is invalid"))
        driver.tap("Cancel")
        assertNotNull(driver.screen(), driver.findContaining("Enter promo code"))
        // pay now picked, then the dialog cancelled: the company still pays
        driver.tap("editButton")
        driver.tap("Pay now")
        driver.tap("Cancel")

        driver.tap("bookingConfirmButton")
        assertNotNull(driver.screen(), driver.waitFor("Your meeting room is booked"))
        assertTrue(driver.screen(), driver.activity is BookingAcknowledgmentActivity)
        val stored = bookingsAt(day)
        assertEquals(stored.toString(), 1, stored.size)
        assertEquals("p-bob-1", stored[0].get("organizerProfileId").asString)
        assertEquals("Company", stored[0].get("paymentMethod").asString)
        // The field must be present as JSON null; a missing field makes get return null and this
        // line throw.
        assertTrue(stored.toString(), stored[0].get("promoCode").isJsonNull)

        driver.tap("seeMyBookingButton")
        assertTrue(driver.screen(), driver.activity is MainActivity)
        // Fails unless the new booking is listed on the main screen.
        driver.scrollListTo("Harbour Room")

        // now taken at that hour, the room opens its day's timeline: the booked hour unavailable, no Confirm
        driver.tap("fabNewBooking")
        driver.filterDayTenToEleven(day)
        driver.tap(driver.scrollListTo("Harbour Room"))
        assertNotNull(driver.screen(), driver.waitFor("Unavailable"))
        // the grey block lies on the booked hour: its top on the 10:00 line (not the 11:00 line)
        assertTrue(driver.screen(), driver.unavailableTopsBelow("10:00 AM").any { it in -2..2 })
        assertFalse(driver.screen(), driver.find("Confirm")!!.isEnabled)
    }

    @Test
    fun memberPaidBookingLeftUnpaidIsNotKept() {
        // The next open day after the first test's day. Worked: if plusDays(3) is a Saturday, the
        // first test books Saturday and this one skips Sunday to book Monday.
        val day = openDayFrom(LocalDate.now().plusDays(3)).let { openDayFrom(it.plusDays(1)) }
        val driver = openHarbourRoom(day)
        // The order count before confirming, compared with the count after the failed payment.
        val orders = store.all("meetingRoomOrders").size

        driver.tap("editButton")
        driver.tap("Pay now")
        driver.tap("OK")
        driver.tap("bookingConfirmButton")
        assertNotNull(driver.screen(), driver.waitFor("Payment failed"))
        // the booking was made and an order opened for it; the Stripe stand-in answers unpaid
        assertEquals(orders + 1, store.all("meetingRoomOrders").size)
        assertTrue(driver.screen(), driver.activity is BookingAcknowledgmentActivity)
        assertNull(driver.screen(), driver.findContaining("Your meeting room is booked"))
        // No booking remains at that start time, so the unpaid booking was not kept.
        assertEquals(emptyList<JsonObject>(), bookingsAt(day))
    }
}
