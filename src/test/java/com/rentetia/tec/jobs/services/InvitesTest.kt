/*
 * Drives a booking's invite screens from start to end. Each test signs Bob in, reads his booking
 * from the server's store and starts an invite screen with it as the EXTRA_BOOKING extra. It then
 * sends one address and checks the "Sent" toast and the booking's invitees. The first test also
 * checks the invitation email. The second registers PhoneBook as the contacts provider, so the
 * picked contact's address comes from it.
 */
package com.rentetia.tec.jobs.services

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.model.Booking
import com.rentetia.tec.ui.activities.InvitesActivity
import com.rentetia.tec.ui.activities.SendInvitesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/**
 * Job 21 (a screen nothing in this version starts: Android starts it directly, with Bob's booking as the app
 * lists it): Add invites, an address typed and sent: the server adds the guest to the booking.
 */
@RunWith(AppTestRunner::class)
class InvitesTest {
    /** Bob's first booking, as the server stores it. */
    private fun bobsBooking(): JsonObject {
        // single() fails the test unless exactly one profile has userId u-bob; first() below takes
        // the earliest booking he organizes and throws if he has none.
        val bobProfile = stored("profiles") { it.str("userId") == "u-bob" }.single().str("profileId")
        return stored("bookings") { it.str("organizerProfileId") == bobProfile }.first()
    }

    @Test
    fun inviteIsAddedToTheBooking() {
        val driver = signIn("bob@example.com", "Secret2!x")
        val booking = bobsBooking()
        // The stored JSON is turned into a Booking with Gson, so the screen gets the same data the
        // server holds.
        driver.start(Intent(driver.app, InvitesActivity::class.java)
            .putExtra("EXTRA_BOOKING", Gson().fromJson(booking, Booking::class.java)))
        // Gives the screen time to load before the tap looks for its button.
        driver.settle(500)
        driver.tap("Add invites")
        assertTrue(driver.screen(), driver.activity is SendInvitesActivity)

        driver.type("send_invites_emails", "dana@leedesign.example")
        driver.tap("send_invites_button")
        driver.settle(1000)
        assertEquals(driver.screen(), "Sent", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is InvitesActivity)
        // invitees must hold exactly the one typed address, in JSON array form.
        assertEquals("[\"dana@leedesign.example\"]", booking.get("invitees").toString())
        // single() also fails the test if the send produced no invite email or more than one.
        val mail = stored("emails") { it.str("type") == "bookinginvite" }.single()
        assertEquals(booking.str("bookingId"), mail.str("bookingId"))
    }

    @Test
    fun contactPickedFromThePhoneBookIsInvited() {
        // Must run before the picker reads contacts, so that queries under the contacts authority
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val driver = signIn("bob@example.com", "Secret2!x")
        val booking = bobsBooking()
        driver.start(Intent(driver.app, SendInvitesActivity::class.java)
            .putExtra("EXTRA_BOOKING", Gson().fromJson(booking, Booking::class.java)))
        driver.tap("send_invites_plus_button")
        // Grants the permission the plus button asks for; a denial would leave no contact to pick.
        driver.answerPermission(true)
        // The id "1" is arbitrary: PhoneBook ignores the URI and selection and answers one row for
        // any query.
        driver.pickContact(Uri.withAppendedPath(Email.CONTENT_URI, "1"))

        driver.tap("send_invites_button")
        driver.settle(1000)
        assertEquals(driver.screen(), "Sent", ShadowToast.getTextOfLatestToast())
        assertEquals("[\"dana@leedesign.example\"]", booking.get("invitees").toString())
    }

    /** The phone's contacts, as their provider answers: Dana Lee's one address. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(projection!!.map { if (it == Email.DISPLAY_NAME) "Dana Lee" else "dana@leedesign.example" })
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
