/*
 * Reads the latitude and longitude extras and writes them, as Double text, into the
 * map_coordinates string under a toolbar titled for the event location.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R

/**
 * The location of an event, opened from the event's address (EventDetailsFragment) and from a
 * ticket's "view map" (MyTicketsPagerAdapter) with the Double extras "latitude" and "longitude".
 * The map SDK is a stand-in here, so the screen shows the coordinates instead of a map.
 */
class EventMapActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_map)

        // A missing extra falls back to 0.0, so absent coordinates show as "0.0" rather than
        // failing.
        val latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0)

        val toolbar: MaterialToolbar = findViewById(R.id.event_map_toolbar)
        initToolbar(toolbar, getString(R.string.map_event_location_title))

        findViewById<TextView>(R.id.event_map_coordinates).text =
            getString(R.string.map_coordinates, latitude.toString(), longitude.toString())
    }

    companion object {
        /**
         * Callers must put the coordinates as Double extras; getDoubleExtra returns the default
         * for a value stored under another type.
         */
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
    }
}
