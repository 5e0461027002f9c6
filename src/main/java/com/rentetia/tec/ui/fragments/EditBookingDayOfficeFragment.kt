/*
 * Supplies an existing day-office booking to the BookingDayOfficeBaseFragment flow. newInstance
 * packs the booking and a message into the arguments, and onCreateView reads the booking back
 * before the base class builds the view. The overrides then expose that booking, a day-office edit
 * header and the controller's current city.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.customviews.EditBookingHeaderView

class EditBookingDayOfficeFragment: BookingDayOfficeBaseFragment() {

    private var booking: DayOfficeBooking? = null

    /**
     * newInstance writes the booking under this key and onCreateView reads it back;
     * EditBookingFragment uses the same string for its own day-office extra.
     */
    private val EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE = "EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE"

    /**
     * Called on a throwaway instance and returns a new fragment; the message goes under the base
     * class's BOOKING_FRAGMENT key.
     */
    fun newInstance(booking: DayOfficeBooking, msg: String): EditBookingDayOfficeFragment {
        val editBookingDayOfficeFragment = EditBookingDayOfficeFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable(EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE, booking)
        editBookingDayOfficeFragment.arguments = bundle

        return editBookingDayOfficeFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(arguments != null) {
            arguments?.apply {
                // Restored before super.onCreateView, so the booking is already set while the base
                // class builds the view.
                booking = arguments?.getParcelable(EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return booking
    }

    override fun showOnboardingScreen() {
        // does not apply
    }

    /**
     * Only valid while the fragment is attached; a null activity fails the cast.
     */
    override fun getHeaderView(): EditBookingHeaderView {
        return EditBookingHeaderView(
                activity as Context,
                BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE,
                booking
        )
    }

    /**
     * The city comes from bookingController's currentCity, not from the booking.
     */
    override fun getCityId(): Int {
        return bookingController.currentCity
    }

    override fun getCityCode(): String {
        TODO("Not yet implemented")
    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {
        // Not applicable
    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {
        // Not applicable
    }

    override fun onEntitlementClick(centreCode: String) {
        // Not applicable
    }

    /**
     * Returns null because this class exposes its booking only through getDayOfficeBooking.
     */
    override fun getCurrentBooking(): Booking? {
        return null
    }

}
