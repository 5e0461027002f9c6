/*
 * Follows an event reservation from the Bookings tab into its ticket and the event map, then back
 * out. The reservation and event are read from the store first, so the quantity, order number,
 * holder name and event name checked on screen all come from the seeded records. Back is pressed
 * twice to walk the screens in reverse.
 */
package com.rentetia.tec.jobs.reservations

import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.EventMapActivity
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
 * Job 24: Bob's event reservation (the Lunchtime Yoga, 12:30 to 13:15) is listed in the Bookings tab; its
 * "More details" opens his ticket (holder, order number, 1 of 1, the afternoon's time) over the list, "view
 * map" opens the map, and Back goes back to the ticket, then to the list.
 */
@RunWith(AppTestRunner::class)
class EventTicketsTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun eventReservationListedAndTicketShown() {
        val store = StubServer.start().store()
        val order = store.filter("eventReservations") {
            Store.str(it, "userId") == "u-bob" && Store.str(it, "eventId") == "ev-hk-yoga"
        }.single()
        val event = store.find("events", "eventId", "ev-hk-yoga")

        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_bookings")
        driver.settle(3000)
        driver.scrollTo(Store.str(event, "name"))
        // The list row must show the stored quantity followed by "reservations".
        assertNotNull(driver.screen(), driver.findContaining("${order.get("quantity").asInt} reservations"))

        // the list is in date order: the last "More details" shown is this event's
        driver.tap(if (driver.find("reservation_more_details#2") != null) "reservation_more_details#2" else "reservation_more_details")
        driver.settle(2000)
        assertNotNull(driver.screen(), driver.waitFor("Ticket 1 of 1"))
        assertNotNull(driver.screen(), driver.findContaining("#" + Store.str(order, "orderId")))
        assertNotNull(driver.screen(), driver.findContaining(Store.str(order, "ticketHolderName")))
        assertNotNull(driver.screen(), driver.find("qr_code"))
        // Only the end of the date line is checked, so the date before it may take any form. The
        // times must be in 12-hour form.
        assertTrue(driver.screen(), (driver.find("event_date") as TextView).text.endsWith("12:30 PM - 1:15 PM"))

        driver.tap("view_map")
        assertTrue(driver.screen(), driver.activity is EventMapActivity)
        driver.back()
        assertNotNull(driver.screen(), driver.findContaining("Ticket 1 of 1"))
        driver.back()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        // After the second Back the ticket text must be gone, showing the ticket was laid over the
        // list and has now closed.
        assertNull(driver.screen(), driver.findContaining("Ticket 1 of 1"))
        assertNotNull(driver.screen(), driver.findContaining(Store.str(event, "name")))
    }
}
