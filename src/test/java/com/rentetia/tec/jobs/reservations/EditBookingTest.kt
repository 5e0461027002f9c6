/*
 * Moves an existing meeting-room booking to another room of the same centre through the edit flow:
 * booking details, edit list, room details, confirm, then acknowledgment. The store entry must
 * then have the new room code with the same start and end. The Bookings tab must list the booking
 * under the new room's name.
 */
package com.rentetia.tec.jobs.reservations

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.activities.EditBookingActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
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
 * Job 20: Bob edits his Victoria Boardroom booking (5004) from its details: the edit list shows the other
 * rooms of the centre (available, no "unavailable" badge), he picks the Harbour Room for the same time and
 * updates; the server moves the booking and his Bookings tab lists it in the new room.
 */
@RunWith(AppTestRunner::class)
class EditBookingTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    @Test
    fun moveBookingToAnotherRoom() {
        val store = StubServer.start().store()
        // deepCopy keeps the values from before the edit, so the start and end compared later are
        // the original ones even if the store changes this entry in place.
        val before = store.find("bookings", "bookingId", "5004").deepCopy()
        val room = store.find("meetingRooms", "roomCode", "HK-ONE-MR01")
        // the app's room name: floor, floor abbreviation, "Room" and the room's name
        val roomName = Store.str(room, "floor") + "/F, Room " + Store.str(room, "roomName")

        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_bookings")
        driver.settle(3000)
        driver.scrollTo("bookingResourceNameTextView")
        driver.tap("bookingResourceNameTextView")
        assertTrue(driver.screen(), driver.activity is BookingDetailActivity)
        driver.tap("editBookingButton")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is EditBookingActivity)

        driver.scrollTo(roomName)
        // No unavailable badge may be on screen while the target room is in view. The booking
        // keeps the same times, so the room must be free then.
        assertNull(driver.screen(), driver.find("resource_unavailable_text_view"))
        driver.tap(roomName)
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is ResourceDetailActivity)
        driver.tap("bookingConfirmButton")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is BookingAcknowledgmentActivity)
        assertNotNull(driver.screen(), driver.findContaining("Your booking has been updated."))

        // The booking is looked up again by its id, which the move keeps. Only the room code
        // should differ from the copy taken at the start.
        val after = store.find("bookings", "bookingId", "5004")
        assertEquals("HK-ONE-MR01", Store.str(after, "roomCode"))
        assertEquals(Store.str(before, "startDate"), Store.str(after, "startDate"))
        assertEquals(Store.str(before, "endDate"), Store.str(after, "endDate"))

        driver.tap("seeMyBookingButton")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is MainActivity)
        driver.scrollTo("bookingResourceNameTextView")
        assertNotNull(driver.screen(), driver.find(roomName))
    }
}
