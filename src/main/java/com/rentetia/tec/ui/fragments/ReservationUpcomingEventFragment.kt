/*
 * Shows the signed-in user's upcoming reservations, filling the same ReservationEventBaseFragment
 * hooks as the past list but with upcoming-specific ApiController endpoints and
 * ReservationUpcomingItemAdapter. Each fetch sends its request only while an activity is attached,
 * and refreshList copies the shared mReservationItemList and currencyCode into the adapter and
 * shows the empty message when there is nothing to list.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.ReservationItemAdapter
import com.rentetia.tec.ui.fragments.adapters.ReservationUpcomingItemAdapter
import com.rentetia.tec.ui.listener.ReservationItemListener

class ReservationUpcomingEventFragment: ReservationEventBaseFragment() {

    /**
     * Builds a new fragment; the listener is only a field, so a system-recreated copy has a null
     * eventListener.
     */
    fun newInstance(eventItemListener: ReservationItemListener): ReservationEventBaseFragment {
        val fragment = ReservationUpcomingEventFragment()
        fragment.eventListener = eventItemListener
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message).text = getString(R.string.booking_empty_upcoming)

        // The button starts GONE, so its click handler below receives no taps until something
        // makes it visible.
        requireView().findViewById<Button>(R.id.upcoming_start_new_booking).visibility = View.GONE
        requireView().findViewById<Button>(R.id.upcoming_start_new_booking).setOnClickListener {
            (activity as? MainActivity)?.onSwitchToBookingTab()
        }

        // The same manager is stored in viewManager and set on the recycler view.
        viewManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).layoutManager = viewManager
    }

    override fun getReservationBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<Booking>>
    ) {
        // Without a profileId the request is skipped and the callback never runs; when present,
        // profileId is passed as the user id together with the page number.
        val profileId = UserController.getInstance().profileId
        profileId?.let {
            if (activity != null) {
                ApiController.getInstance().getUpcomingBookings(requireActivity(), profileId, pageNumber, callback)
            }
        }
    }

    /**
     * pageNumber is ignored here and in the day-office fetch, so these lists are requested
     * unpaged.
     */
    override fun getReservationCoworkingBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<CoworkingBooking>>
    ) {
        if (activity != null) {
            ApiController.getInstance().getUpcomingCoworkingBookings(requireActivity(), callback)
        }
    }

    override fun getReservationDayOfficeBookingList(
        pageNumber: Int,
        callback: ApiCallback<FacilityResponse<DayOfficeBooking>>
    ) {
        if (activity != null) {
            ApiController.getInstance().getUpcomingDayOfficeBookings(requireActivity(), callback)
        }
    }

    /**
     * Events have no page number; the request depends only on an attached activity.
     */
    override fun getReservationEventList(callback: ApiCallback<FacilityResponse<EventReservation>>) {
        if (activity != null) {
            ApiController.getInstance().getUpcomingUserRegisteredEvents(requireActivity(), callback)
        }
    }

    override fun getReservationItemBaseAdapter(reservationAdapterListener: ReservationItemAdapter.ReservationAdapterListener): ReservationItemAdapter {
        return ReservationUpcomingItemAdapter(reservationAdapterListener)
    }

    override fun getBookingType(): Mixpanel.BookingType {
        return Mixpanel.BookingType.Upcoming
    }

    override fun refreshList() {
        // Null and empty lists both show the empty message; any item hides it.
        requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message)?.visibility = if (mReservationItemList == null || mReservationItemList!!.isEmpty())
            View.VISIBLE else View.GONE
        // Items and currency code are handed to the adapter only when one exists; with no adapter,
        // only the empty message is updated.
        reservationItemAdapter?.setItems(mReservationItemList)
        reservationItemAdapter?.setCurrencyCode(currencyCode)
    }

    /**
     * Upcoming items use the BOOKING type, while the past list uses PAST_BOOKING.
     */
    override fun getReservationType(): ReservationItem.ReservationItemType = ReservationItem.ReservationItemType.BOOKING

    override fun onMoreDetailsClick(reservationItem: ReservationItem) {
        eventListener?.onItemDetailsClick(reservationItem)
    }
}
