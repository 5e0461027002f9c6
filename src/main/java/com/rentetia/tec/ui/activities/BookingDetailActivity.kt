/*
 * Opens the details screen for an existing booking carried in the intent, which may be a
 * meeting-room, coworking or day-office booking. onCreate picks one of them in that order of
 * precedence. It hands that booking, with the centre and the past-booking flag, to
 * UpcomingBookingDetailsFragment in the details container. Only a meeting-room booking is looked
 * up in TecDatabase to find its room and centre, and that room decides whether the toolbar or the
 * floating back button is shown. A successful finalize-booking result is passed on to this
 * activity's caller.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.fragments.UpcomingBookingDetailsFragment

import kotlinx.android.synthetic.main.activity_event_details.*

class BookingDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_BOOKING: String = "EXTRA_BOOKING"
        const val EXTRA_COWORKING_BOOKING: String = "EXTRA_COWORKING_BOOKING"
        const val EXTRA_DAYOFFICE_BOOKING: String = "EXTRA_DAYOFFICE_BOOKING"
        const val EXTRA_CENTRE: String = "EXTRA_CENTRE"
        const val EXTRA_RESOURCE_DETAILS: String = "EXTRA_RESOURCE_DETAILS"
        const val EXTRA_IS_PAST_BOOKING: String = "EXTRA_IS_PAST_BOOKING"
    }

    private var booking: Booking? = null
    private var coworking: CoworkingBooking? = null
    private var dayOfficeBooking:DayOfficeBooking?=null

    private var resource: Resource? = null
    private var centre: Centre? = null

    private var isPastBooking: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        // Each extra is read only when present, so any mix of the three may be set; the branches
        // below choose which one is shown.
        if (intent.hasExtra(EXTRA_BOOKING)) {
            booking = intent?.extras?.getParcelable(EXTRA_BOOKING)
        }
        if (intent.hasExtra(EXTRA_COWORKING_BOOKING)) {
            coworking = intent?.extras?.getParcelable(EXTRA_COWORKING_BOOKING)
        }
        if (intent.hasExtra(EXTRA_DAYOFFICE_BOOKING)) {
            dayOfficeBooking= intent?.extras?.getParcelable(EXTRA_DAYOFFICE_BOOKING)
        }
        var room : MeetingRoom? = null


        // The centre is resolved only through a meeting room, so for coworking and day-office
        // bookings centre is still null when passed to the fragment.
        booking?.let {
            room = TecDatabase.instance.getMeetingRoomByRoomCode(it.roomId)
            room?.let {
                centre = TecDatabase.instance.getCentreByCentreCode(it.centreCode)
            }
        }

        // getBoolean already gives false for a missing key; the elvis covers an intent with no
        // extras.
        isPastBooking = intent?.extras?.getBoolean(EXTRA_IS_PAST_BOOKING) ?: false

        room?.let {
            val title = resources.getString(R.string.event_details)
            initToolbar(info_toolbar, title)
            setSupportActionBar(info_toolbar)
            // A room with photo URLs hides the toolbar and shows the floating back button, and a
            // room without photos does the reverse; if no room was found, neither view is changed
            // here.
            info_toolbar.visibility =
                if (!it.photoUrls.isNullOrEmpty()) View.GONE else View.VISIBLE
            event_details_back_button.visibility =
                if (!it.photoUrls.isNullOrEmpty()) View.VISIBLE else View.GONE
        }


        if (booking!=null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.event_details_container, UpcomingBookingDetailsFragment().newInstance(
                        "",
                        resource,
                        booking,
                        centre,
                        isPastBooking
                    )
                )
                .commit()

        }
        else if (coworking != null) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.event_details_container, UpcomingBookingDetailsFragment().newInstance(
                            "",
                            coworking,
                            centre,
                            isPastBooking
                        )
                    )
                    .commit()
        }else {
            // Reached whenever neither a room booking nor a coworking booking was given, even if
            // dayOfficeBooking is also null.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.event_details_container, UpcomingBookingDetailsFragment().newInstance(
                        "",
                        dayOfficeBooking,
                        centre,
                        isPastBooking
                    )
                )
                .commit()
        }

        event_details_back_button.setElevationDp(12f)
        event_details_back_button.setTranslucent(true)
        event_details_back_button.setOnClickListener() {
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(this::class.java.name, "onActivityResult:  $requestCode , $resultCode , $data")
        // Only RESULT_OK for FINALIZE_BOOKING_REQUEST is forwarded; for example, RESULT_CANCELED
        // for that request is just logged and this screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.FINALIZE_BOOKING_REQUEST) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
