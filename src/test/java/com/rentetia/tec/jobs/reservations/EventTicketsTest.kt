package com.rentetia.tec.jobs.reservations

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.EventMapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer

/**
 * Job 24: Alice's event reservation (the Networking Breakfast) is listed in the Bookings tab; its "More
 * details" opens her ticket (holder, order number, 1 of 1) over the list, and "view map" opens the map.
 */
@RunWith(AppTestRunner::class)
class EventTicketsTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun eventReservationListedAndTicketShown() {
        val store = StubServer.start().store()
        val order = store.filter("eventReservations") {
            Store.str(it, "userId") == "u-alice" && Store.str(it, "eventId") == "ev-hk-breakfast"
        }.single()
        val event = store.find("events", "eventId", "ev-hk-breakfast")

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        driver.settle(3000)
        driver.scrollTo(Store.str(event, "name"))
        assertNotNull(driver.screen(), driver.findContaining("${order.get("quantity").asInt} reservations"))

        driver.tap("reservation_more_details")
        driver.settle(2000)
        assertNotNull(driver.screen(), driver.waitFor("Ticket 1 of 1"))
        assertNotNull(driver.screen(), driver.findContaining("#" + Store.str(order, "orderId")))
        assertNotNull(driver.screen(), driver.findContaining(Store.str(order, "ticketHolderName")))
        assertNotNull(driver.screen(), driver.find("qr_code"))

        driver.tap("view_map")
        assertTrue(driver.screen(), driver.activity is EventMapActivity)
    }
}
