/*
 * Shows a booking's invites, taking the booking from the intent or, without it, only the booking
 * id last saved in shared preferences. The add-invites text and the bottom layout both open
 * SendInvitesActivity. Back returns RESULT_OK with the booking.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.model.Booking
import com.rentetia.tec.utils.SharedPrefUtils

class InvitesActivity : BaseActivity() {

    private lateinit var contactsList: ListView
    private var booking: Booking? = null
    private lateinit var bookingId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invites)

        // Saving the id lets a later launch without the extra reuse it; with nothing stored, the
        // id becomes "0".
        if (intent.hasExtra("EXTRA_BOOKING")) {
            booking = intent.extras!!.getParcelable("EXTRA_BOOKING")
            bookingId = booking!!.bookingId.toString()
            SharedPrefUtils.putInt("lastBookingId", booking!!.bookingId)
        } else {
            // In this path booking stays null, so the invite screen and the back result both
            // receive a null booking.
            bookingId = SharedPrefUtils.getInt("lastBookingId", 0).toString()
        }
        setSupportActionBar(findViewById(R.id.invites_toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val additionalInfoBtn = findViewById<TextView>(R.id.upcoming_reservation_add_invites)
        additionalInfoBtn.setOnClickListener {
            val intent = Intent(this, SendInvitesActivity::class.java)
            intent.putExtra("EXTRA_BOOKING", booking)
            startActivity(intent)
        }
        val bottomLayout = findViewById<LinearLayout>(R.id.bottom_layout)
        bottomLayout.setOnClickListener {
            // Delegates to the text view's click, so both views launch the same screen.
            additionalInfoBtn.performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from SendInvitesActivity.
        loadInvites()
    }

    override fun onBackPressed() {
        // Back never calls super; it always finishes with RESULT_OK and the "booking" extra, which
        // can be null.
        val returnIntent = Intent()
        returnIntent.putExtra("booking", booking)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    fun loadInvites() {
    }
}
