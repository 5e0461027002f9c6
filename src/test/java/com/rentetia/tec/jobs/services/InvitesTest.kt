/*
 * Starts the invites screen directly with the member's first stored booking, converted to the
 * app's Booking model. It adds an address and sends it. It then checks the toast, the return to
 * the invites screen, the booking's invitees and the stored invite email for that booking.
 */
package com.rentetia.tec.jobs.services

import android.content.Intent
import com.google.gson.Gson
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.model.Booking
import com.rentetia.tec.ui.activities.InvitesActivity
import com.rentetia.tec.ui.activities.SendInvitesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * Job 21 (a screen nothing in this version starts: Android starts it directly, with Bob's booking as the app
 * lists it): Add invites, an address typed and sent: the server adds the guest to the booking.
 */
@RunWith(AppTestRunner::class)
class InvitesTest {
    @Test
    fun inviteIsAddedToTheBooking() {
        val driver = signIn("bob@example.com", "Secret2!x")
        val bobProfile = stored("profiles") { it.str("userId") == "u-bob" }.single().str("profileId")
        // The booking is the first stored one organised by the member's profile, and that profile
        // is found by user id.
        val booking = stored("bookings") { it.str("organizerProfileId") == bobProfile }.first()
        driver.start(Intent(driver.app, InvitesActivity::class.java)
            .putExtra("EXTRA_BOOKING", Gson().fromJson(booking, Booking::class.java)))
        driver.settle(500)
        driver.tap("Add invites")
        assertTrue(driver.screen(), driver.activity is SendInvitesActivity)

        driver.type("send_invites_emails", "dana@leedesign.example")
        driver.tap("send_invites_button")
        driver.settle(1000)
        assertEquals(driver.screen(), "Sent", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is InvitesActivity)
        // The invitees must be a JSON array holding only the typed address. The booking checked
        // here is the object fetched before the send, not a fresh lookup.
        assertEquals("[\"dana@leedesign.example\"]", booking.get("invitees").toString())
        val mail = stored("emails") { it.str("type") == "bookinginvite" }.single()
        // The invite email must point at the same booking id.
        assertEquals(booking.str("bookingId"), mail.str("bookingId"))
    }
}
