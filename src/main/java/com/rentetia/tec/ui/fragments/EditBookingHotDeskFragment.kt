/*
 * Hot-desk editing fragment built on BookingHotDeskBaseFragment. newInstance puts a Booking in the
 * arguments under a literal key. onCreateView restores it before the base class creates the view,
 * and getCurrentBooking and the hot-desk header expose it. getResourceData returns an empty map
 * and getCityId returns 0, so the base flow gets no resources and no city from this class.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.EditBookingHeaderView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

class EditBookingHotDeskFragment: BookingHotDeskBaseFragment() {

    private var booking: Booking? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(arguments != null) {
            arguments?.apply {
                // This literal must match the key written in newInstance and EditBookingFragment's
                // EXTRA_EDIT_BOOKING_RESOURCE, or the booking reads back as null.
                booking = arguments?.getParcelable("EXTRA_EDIT_BOOKING_RESOURCE")
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Called on a throwaway instance and returns a new fragment; the message is stored under the
     * base class's BOOKING_FRAGMENT key.
     */
    fun newInstance(booking: Booking, msg: String): EditBookingHotDeskFragment {
        val editBookingHotDeskFragment = EditBookingHotDeskFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable("EXTRA_EDIT_BOOKING_RESOURCE", booking)
        editBookingHotDeskFragment.arguments = bundle

        return editBookingHotDeskFragment
    }

    /**
     * Only valid while the fragment is attached; a null activity fails the cast.
     */
    override fun getHeaderView(): EditBookingHeaderView {
        return EditBookingHeaderView(
                activity as Context,
                BookingResourceBaseFragment.BookingTabSection.HOT_DESK,
                booking
        )
    }

    override fun getCurrentBooking(): Booking? {
        return booking
    }

    override fun onEntitlementClick(centreCode: String) {
        // must not be implemented
    }

    override fun onWindowsCheckChanged(isChecked: Boolean) {
        // must not be implemented
    }

    override fun showOnboardingScreen() {
        // must not be implemented
    }

    /**
     * Null because this class holds a Booking, not a DayOfficeBooking.
     */
    override fun getDayOfficeBooking(): DayOfficeBooking? {
        //NYI
        return null
    }

    override fun getCityCode(): String {
        TODO("Not yet implemented")
    }

    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {
        //nothing to implement
    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {
        TODO("Not yet implemented")
    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {
        // Not applicable
    }

    /**
     * Always 0, whatever booking is held.
     */
    override fun getCityId(): Int {
        return 0
    }

    /**
     * Every parameter is ignored; the result is an empty LinkedHashMap with no centres.
     */
    override fun getResourceData(
        cityId: Int
        , homeCentreId: Int?
        , selectedCentreIds: List<Int>?
        , numOfGuest: Int
        , isVcBooking: Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        //NYI
        val resourceData = LinkedHashMap<Centre, List<ResourceItem>>()

        return resourceData
    }

}
