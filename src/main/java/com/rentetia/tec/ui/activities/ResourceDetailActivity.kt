/*
 * Shows the booking-confirmation screen for one bookable resource and passes its final outcome
 * back to the caller. onCreate reads the resource and any booking being edited or booked again
 * from the intent extras. It titles the toolbar by resource type and puts the matching
 * BookingConfirmFragment subclass into event_details_container. onActivityResult watches results
 * for MainActivity.FINALIZE_BOOKING_REQUEST. On success or RESULT_NO_MATCHING_DAY_OFFICE it sets
 * the same result code and closes, so the opening screen sees the outcome unchanged.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.rentetia.tec.R
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.fragments.BookingConfirmCoworkingFragment
import com.rentetia.tec.ui.fragments.BookingConfirmDayOfficeFragment
import com.rentetia.tec.ui.fragments.BookingConfirmFragment
import com.rentetia.tec.ui.fragments.BookingConfirmMeetingRoomFragment
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import kotlinx.android.synthetic.main.activity_event_details.*

class ResourceDetailActivity : BaseActivity() {

    // Resource to confirm; when it stays null no fragment is added and the toolbar shows the room
    // title.
    private var resourceItem: ResourceItem? = null
    // Existing booking handed to the meeting room and coworking fragments; the day office fragment
    // gets dayOfficeBooking instead.
    private var booking: Booking? = null
    private var dayOfficeBooking: DayOfficeBooking? = null

    private var isAvailable = true
    private var isBookAgain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        val extras = intent.extras
        if (extras != null) {
            resourceItem = extras.getParcelable(EXTRA_RESOURCE_ITEM)
            booking = extras.getParcelable(EXTRA_EDIT_BOOKING_RESOURCE)
            dayOfficeBooking = extras.getParcelable(EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE)
            // getBoolean returns false for a missing key, so isAvailable keeps its true default
            // only when the intent carries no extras at all.
            isAvailable = extras.getBoolean(EXTRA_IS_AVAILABLE)
            isBookAgain = extras.getBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN)
        }

        // HOT_DESK has its own title here but falls to the meeting room fragment below, as does
        // every type not listed there.
        val titleRes = when (resourceItem?.resourceType) {
            ResourceItem.ResourceItemType.HOT_DESK -> R.string.hot_desk_details_title
            ResourceItem.ResourceItemType.COWORKING -> R.string.booking_coworking
            ResourceItem.ResourceItemType.DAY_OFFICE -> R.string.day_office
            else -> R.string.room_details_title
        }

        initToolbar(info_toolbar, resources.getString(titleRes))
        setSupportActionBar(info_toolbar)
        info_toolbar.visibility = View.VISIBLE
        event_details_back_button.visibility = View.GONE

        resourceItem?.let {

            // Each branch passes an empty first argument, the resource, the booking kind that
            // fragment type takes, and the book-again flag.
            val fragment: BookingConfirmFragment = when (it.resourceType) {
                ResourceItem.ResourceItemType.MEETING_ROOM ->  {
                    BookingConfirmMeetingRoomFragment().newInstance("", resourceItem, booking, isBookAgain)
                }
                ResourceItem.ResourceItemType.COWORKING ->  {
                    BookingConfirmCoworkingFragment().newInstance("", resourceItem, booking, isBookAgain)
                }

                ResourceItem.ResourceItemType.DAY_OFFICE ->  {
                    BookingConfirmDayOfficeFragment().newInstance("", resourceItem, dayOfficeBooking, isBookAgain)
                }
                else ->   {
                    BookingConfirmMeetingRoomFragment().newInstance("", resourceItem, booking, isBookAgain)
                }
            }

            // replace removes whatever fragment already sits in the container, so a repeated
            // onCreate, such as after rotation, leaves one confirmation fragment rather than a
            // stack.
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.event_details_container, fragment)
                    .commit()
        }

        // The button is hidden above; if it is shown, a tap closes the screen without setting any
        // result.
        event_details_back_button.elevationDp = 12f
        event_details_back_button.setTranslucent(true)
        event_details_back_button.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.name, "onActivityResult:  $requestCode , $resultCode , $data")
        // Any other request code, or any other result code such as a cancel, leaves this screen
        // open on its confirmation fragment.
        if(requestCode == MainActivity.FINALIZE_BOOKING_REQUEST) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                RESULT_NO_MATCHING_DAY_OFFICE -> {
                    setResult(RESULT_NO_MATCHING_DAY_OFFICE)
                    finish()
                }
            }
        }
    }

    companion object {
        const val EXTRA_IS_AVAILABLE = "EXTRA_IS_AVAILABLE"
        const val EXTRA_RESOURCE_DETAILS = "EXTRA_RESOURCE_DETAILS"
        const val EXTRA_RESOURCE_ITEM = "EXTRA_RESOURCE_ITEM"
        /**
         * Result code received from the finalize step and set again unchanged for this activity's
         * caller.
         */
        const val RESULT_NO_MATCHING_DAY_OFFICE = 1004
        const val EXTRA_EDIT_BOOKING_RESOURCE = "EXTRA_EDIT_BOOKING_RESOURCE"
         const val EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE = "EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE"
    }
}
