/*
 * Shows the details of one event passed in the intent. It checks the local database for
 * reservations under the event's id to decide whether the user is registered, then hands the event
 * and that flag to EventDetailsFragment in the container, and wires a back button that finishes
 * the activity.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.util.Log
import com.qhutch.elevationimageview.ElevationImageView
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.fragments.EventDetailsFragment

class EventDetailsActivity: BaseActivity() {
    private lateinit var event: Event
    private var isRegistered: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // Without the extra a default Event is used; if its eventId is null the reservation lookup
        // is skipped and isRegistered stays false.
        event = intent.extras?.getParcelable(EXTRAS_EVENT) ?: Event()

        Log.d(javaClass.name, "EventDetailsActivity: par: ${intent?.extras?.getParcelable<Event>(EXTRAS_EVENT)}")
        Log.d(javaClass.name, "EventDetailsActivity: $event")
        Log.d(javaClass.name, "EventDetailsActivity: isNullOrEmpty: ${event.tickets.isNullOrEmpty()}")

        event.eventId?.let {
            val eventReservation = TecDatabase.getInstance().getEventReservationListByEventId(it)
            Log.d(javaClass.name, "EventDetailsActivity: isNullOrEmpty: eventReservation: ${eventReservation.size}")
            // Any stored reservation for this event id counts as registered.
            isRegistered = eventReservation.isNotEmpty()
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.event_details_container, EventDetailsFragment().newInstance(event, isRegistered))
                .commit()

        findViewById<ElevationImageView>(R.id.event_details_back_button).elevationDp = 12f
        findViewById<ElevationImageView>(R.id.event_details_back_button).setTranslucent(true)
        findViewById<ElevationImageView>(R.id.event_details_back_button).setOnClickListener { finish() }
    }

    companion object {
        var EXTRAS_EVENT: String = "EXTRA_EVENT"
        var EXTRAS_IS_REGISTERED: String = "EXTRAS_IS_REGISTERED"
    }
}
