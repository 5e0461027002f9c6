/*
 * Shows the summary step for a day-office booking inside the shared event-details layout. onCreate
 * reads the resource item, remarks, existing booking and book-again flag from the launching
 * intent. It passes them to BookingConfirmDayOfficeSummaryFragment, which fills the details
 * container. The screen uses the titled toolbar and hides the floating back button, whose handler
 * still cancels the result and finishes.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.rentetia.tec.R
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.fragments.BookingConfirmDayOfficeSummaryFragment
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

import kotlinx.android.synthetic.main.activity_event_details.*

class BookingDayOfficeSummaryActivity : BaseActivity() {

    companion object {
        const val EXTRA_RESOURCE_ITEM: String = "EXTRA_RESOURCE_ITEM"
        const val EXTRA_EDIT_BOOKING_RESOURCE: String = "EXTRA_EDIT_BOOKING_RESOURCE"
        const val EXTRA_RESOURCE_DETAILS: String = "EXTRA_RESOURCE_DETAILS"
        const val EXTRA_IS_AVAILABLE: String = "EXTRA_IS_AVAILABLE"
    }

    private var resourceItem: ResourceItem? = null
    private var bookingRemarks: String? = null

    private var isAvailable: Boolean = true
    private var dayOfficeBooking:DayOfficeBooking?=null
    private var isBookAgain: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        intent?.extras?.let {
            resourceItem = it.getParcelable(EXTRA_RESOURCE_ITEM)
            bookingRemarks = it.getString(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS)
            // Read under its own literal key, not a constant from the companion object, so callers
            // must use this exact string.
            dayOfficeBooking=it.getParcelable("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE")
            // getBoolean gives false when the key is absent, so isAvailable keeps its default of
            // true only when the intent has no extras at all.
            isAvailable = it.getBoolean(EXTRA_IS_AVAILABLE)
            isBookAgain=it.getBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN)
        }
        val title = resources.getString(R.string.day_office)
        initToolbar(info_toolbar, title)
        setSupportActionBar(info_toolbar)

        info_toolbar.visibility= View.VISIBLE
        event_details_back_button.visibility= View.GONE


        // Without a resource item no fragment is added and the container stays empty.
        if (resourceItem != null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.event_details_container, BookingConfirmDayOfficeSummaryFragment().newInstance("", resourceItem,
                        bookingRemarks,dayOfficeBooking,isBookAgain)
                )
                .commit()
        }

        event_details_back_button.setElevationDp(12f)
        event_details_back_button.setTranslucent(true)
        event_details_back_button.setOnClickListener() {
            // Reports a cancelled result so that a caller using startActivityForResult can tell
            // the flow was abandoned.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(this::class.java.name, "onActivityResult:  $requestCode , $resultCode , $data")
    }

}
