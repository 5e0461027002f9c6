/*
 * Shows the signed-in user's past reservations in a list, filling hooks overridden from
 * ReservationEventBaseFragment. The four fetch methods each call a past-specific ApiController
 * endpoint and hand it the caller's callback, and refreshList pushes the shared
 * mReservationItemList and currencyCode into the adapter built by getReservationItemBaseAdapter.
 * Past rows offer details, edit and extend actions; edit and extend open a RescheduleBookingDialog
 * that carries the booking in its arguments.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.RescheduleBookingDialog
import com.rentetia.tec.ui.fragments.adapters.ReservationItemAdapter
import com.rentetia.tec.ui.fragments.adapters.ReservationPastItemAdapter
import com.rentetia.tec.ui.listener.ReservationItemListener

class ReservationPastEventFragment: ReservationEventBaseFragment() {

    /**
     * Called on an existing instance, this builds a separate fragment. The listener is set as a
     * field, not put in arguments, so a copy rebuilt by the system has no eventListener and
     * onMoreDetailsClick then does nothing.
     */
    fun newInstance(eventListener: ReservationItemListener): ReservationEventBaseFragment {
        val fragment = ReservationPastEventFragment()
        fragment.eventListener = eventListener
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Past lists cannot start a booking, so the empty message gets the past text and the
        // new-booking button is hidden.
        requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message).text  = getString(R.string.booking_empty_past)

        requireView().findViewById<Button>(R.id.upcoming_start_new_booking).visibility = View.GONE

        // The manager is kept in viewManager as well as set on the recycler view.
        viewManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).layoutManager = viewManager
    }

    /**
     * The callback is never invoked when there is no profileId or the fragment is detached, so the
     * caller gets no reply in those cases.
     */
    override fun getReservationBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<Booking>>
    ) {
        val profileId = UserController.getInstance().profileId
        profileId?.let {
            if (activity != null) {
                ApiController.getInstance().getPastBookings(requireActivity(), it, pageNumber, callback)
            }
        }
    }

    /**
     * pageNumber is unused here and in the day-office fetch; only the booking fetch is paged.
     */
    override fun getReservationCoworkingBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<CoworkingBooking>>
    ) {
        if (activity != null) {
            ApiController.getInstance().getPastCoworkingBookings(requireActivity(), callback)
        }
    }

    override fun getReservationDayOfficeBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<DayOfficeBooking>>
    ) {
        if (activity != null) {
            ApiController.getInstance().getPastDayOfficeBookings(requireActivity(), callback)
        }
    }

    /**
     * Events take no page number; the request is sent only while an activity is attached.
     */
    override fun getReservationEventList(callback: ApiCallback<FacilityResponse<EventReservation>>) {
        if (activity != null) {
            ApiController.getInstance().getPastUserRegisteredEvents(requireActivity(), callback)
        }
    }

    override fun getReservationItemBaseAdapter(reservationAdapterListener: ReservationItemAdapter.ReservationAdapterListener): ReservationItemAdapter {
        return ReservationPastItemAdapter(reservationAdapterListener)
    }

    /**
     * Past is the analytics booking type for this list.
     */
    override fun getBookingType(): Mixpanel.BookingType {
        return Mixpanel.BookingType.Past
    }

    override fun refreshList() {
        Log.d("refreshList", "refreshList: past: before:  ${mReservationItemList?.size} / ${mReservationItemList?.size}")

        // The empty message shows when the list is null or has zero items, for example 0 items
        // gives VISIBLE and 3 gives GONE.
        requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message)?.visibility = if (mReservationItemList == null || mReservationItemList!!.isEmpty())
            View.VISIBLE else View.GONE
        reservationItemAdapter?.setItems(mReservationItemList)
        reservationItemAdapter?.setCurrencyCode(currencyCode)
        Log.d(javaClass.name, "refreshList: past: ${mReservationItemList?.size} / ${mReservationItemList?.size}")
    }

    override fun onMoreDetailsClick(reservationItem: ReservationItem) {
        eventListener?.onItemDetailsClick(reservationItem)
    }

    override fun onEditBookingClick(reservationItem: ReservationItem) {
        // With no fragmentManager, ft is null and the dialog is never shown.
        val fm = fragmentManager
        val ft = fm?.beginTransaction()
        val bundle = Bundle()
        bundle.putParcelable("booking", reservationItem.booking)

        val dialog = RescheduleBookingDialog()
        dialog.setListener(object : RescheduleBookingDialog.RescheduleBookingDialogListener {
            override fun onEditBooking() {
                // The reschedule target is chosen by room: only a roomId that TecDatabase resolves
                // to a meeting room yields BookingMeetingRoomFragment; any other booking leaves
                // fragment null and nothing is pushed.
                reservationItem.booking?.let {
                    var fragment: BookingResourceBaseFragment? = null
                    if (TecDatabase.getInstance().getMeetingRoomByRoomCode(it.roomId) != null) {
                        fragment = BookingMeetingRoomFragment()
                    }
                    fragment?.let {
                        // Here it is the chosen fragment, shadowing the booking of the outer let.
                        getMainFragment().pushFragment(it)
                    }
                }
            }
        })
        dialog.arguments = bundle
        ft?.let { dialog.show(it, "reschedule_booking_tag") }
    }

    /**
     * Uses the same dialog as editing, under a different tag, and its onEditBooking does nothing.
     */
    override fun onExtendBookingClick(reservationItem: ReservationItem) {
        val fm = fragmentManager
        val ft = fm?.beginTransaction()
        val bundle = Bundle()
        bundle.putParcelable("booking", reservationItem.booking)

        val dialog = RescheduleBookingDialog()
        dialog.setListener(object : RescheduleBookingDialog.RescheduleBookingDialogListener {
            override fun onEditBooking() {

            }
        })
        dialog.arguments = bundle
        ft?.let { dialog.show(it, "extend_booking_tag") }
    }

    /**
     * PAST_BOOKING marks the items of this list.
     */
    override fun getReservationType(): ReservationItem.ReservationItemType = ReservationItem.ReservationItemType.PAST_BOOKING
}
