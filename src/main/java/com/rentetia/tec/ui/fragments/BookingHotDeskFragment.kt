/*
 * Concrete hot-desk booking fragment that completes the base-class hooks. It supplies the hot-desk
 * header view and takes its city from the booking controller's current city. The booking getters
 * return null, and the entitlement, window-check and onboarding callbacks do nothing.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle

import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.NewBookingHeaderView

open class BookingHotDeskFragment : BookingHotDeskBaseFragment() {

    /**
     * Creates a fresh fragment and stores msg as a Serializable argument under BOOKING_FRAGMENT.
     * The instance this is called on is left unchanged.
     */
    fun newInstance(msg: String): BookingHotDeskFragment {
        val fragment = BookingHotDeskFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        fragment.arguments = bundle
        return fragment
    }

    override fun getHeaderView() =
        NewBookingHeaderView(activity as Context, null, BookingTabSection.HOT_DESK)

    override fun getCityId(): Int = bookingController.currentCity

    override fun getCityCode(): String {
        TODO("Not yet implemented")
    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {
        TODO("Not yet implemented")
    }

    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {

    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {

    }

    /**
     * Returning null means this screen supplies no existing booking.
     */
    override fun getCurrentBooking(): Booking? {
        return null
    }

    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return null
    }

    override fun onCentreClick(centre: Centre) {}

    override fun onEntitlementClick(centreCode: String) {}

    override fun onWindowsCheckChanged(isChecked: Boolean) {}

    override fun showOnboardingScreen() {}
}
