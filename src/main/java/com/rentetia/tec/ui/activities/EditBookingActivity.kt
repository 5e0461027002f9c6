/*
 * Screen for editing an existing booking, either a meeting-room Booking or a DayOfficeBooking read
 * from the intent extras. It hosts an EditBookingFragment built for whichever booking is present.
 * The reset menu action logs the kind of booking to Mixpanel, clears the shared
 * EditBookingHeaderController state and rebuilds the fragment. A successful finalize result is
 * passed back to the caller and closes this screen, and the controller is reset again on destroy
 * so its state does not carry over.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.fragments.EditBookingFragment

class EditBookingActivity : BaseActivity() {

    private lateinit var editBookingFragment : EditBookingFragment
    /**
     * Normally only one of these two is present; if both are, the meeting-room booking takes
     * priority when the fragment is built.
     */
    private var booking: Booking? = null
    private var dayOfficeBooking: DayOfficeBooking? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_booking)

        booking = intent.extras?.getParcelable("EXTRA_BOOKING")
        dayOfficeBooking = intent.extras?.getParcelable("EXTRA_DAYOFFICE_BOOKING")

        val infoToolbar : MaterialToolbar = findViewById(R.id.info_toolbar)
        val toolBarTitle = resources.getString(R.string.booking_edit_booking)
        initToolbar(infoToolbar, toolBarTitle)
        setSupportActionBar(findViewById(R.id.info_toolbar))

        initEditBookingFragment()
    }

    /**
     * Also called on reset, so it uses replace: the container's current fragment is swapped for a
     * fresh one rather than a second one being stacked on top.
     */
    private fun initEditBookingFragment() {
        editBookingFragment = if (booking != null) {
            EditBookingFragment().newInstance(booking!!, "")
        } else {
            EditBookingFragment().newInstance(dayOfficeBooking, "")
        }
        supportFragmentManager.beginTransaction().replace(R.id.editBookingContainer, editBookingFragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_booking, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each booking kind that is present logs its own reset event, then the shared header
            // state is cleared before the fragment is rebuilt so the new fragment starts from that
            // cleared state.
            R.id.booking_filters_reset -> {
                if (booking != null) {
                    Mixpanel.instance.clickBookingReset(Mixpanel.BookingResourceType.MeetingRoom, true)
                }
                if (dayOfficeBooking != null) {
                    Mixpanel.instance.clickBookingReset(Mixpanel.BookingResourceType.DayOffice, true)
                }
                EditBookingHeaderController.instance.resetAll()
                initEditBookingFragment()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only a RESULT_OK for FINALIZE_BOOKING_REQUEST does anything: it passes RESULT_OK up to this
     * activity's caller and closes the screen. Other request codes or results are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.name, "onActivityResult: $requestCode  , $resultCode , $data")
        when {
            resultCode == RESULT_OK -> {
                when (requestCode) {
                    MainActivity.FINALIZE_BOOKING_REQUEST -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }


    /**
     * The header controller is a shared instance, so it is cleared here so that a later edit
     * screen does not start with this screen's selections.
     */
    override fun onDestroy() {
        super.onDestroy()
        EditBookingHeaderController.instance.resetAll()
    }

}
