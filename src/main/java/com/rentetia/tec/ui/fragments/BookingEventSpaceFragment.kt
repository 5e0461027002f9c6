/*
 * Event-space tab that opens a centre's event-space detail screen when a centre is tapped. When
 * launched from a deep link, it applies the cityCode query parameter to bookingController and the
 * header. onViewCreated checks the deep-link extra before calling checkIntentData, and the city id
 * and code are read back from bookingController. The list data comes from
 * BookingEventSpaceBaseFragment; most other hooks here are empty or return null.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.activities.EventSpaceDetailActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.NewBookingHeaderView
import com.rentetia.tec.utils.AppUtils

open class BookingEventSpaceFragment : BookingEventSpaceBaseFragment() {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookingEventSpaceFragment.
     */
    fun newInstance(msg: String): BookingEventSpaceFragment {
        val args = Bundle()
        val fragment = BookingEventSpaceFragment()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        fragment.arguments = args
        return fragment
    }

    override fun showOnboardingScreen() {
        // nothing to do here
    }

    override fun getHeaderView(): NewBookingHeaderView {
        return NewBookingHeaderView(activity as Context, null, BookingTabSection.EVENT_SPACE)
    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {
        // nothing to do here
    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {
    }

    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {
        // nothing to do here
    }

    override fun getCityId(): Int {
        return bookingController.currentCity
    }

    override fun getCityCode(): String {
        // Falls back to an empty string when no city code has been set, so callers always get a
        // non-null value.
        return bookingController.currentCityCode ?: ""
    }

    override fun onWindowsCheckChanged(isChecked: Boolean) {
    }

    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return null
    }

    override fun onEntitlementClick(centreCode: String) {
    }

    override fun getCurrentBooking(): Booking? {
        return null
    }

    override fun getCentreIds(): List<Int>? {
        return null
    }

    override fun onCentreClick(centre: Centre) {
        // The detail activity receives the centre id under the literal key EXTRA_CENTRE_ID, so the
        // receiving side must read that same string.
        val intent = Intent(activity, EventSpaceDetailActivity::class.java)
        intent.putExtra("EXTRA_CENTRE_ID", centre.centreId)
        startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intent = requireActivity().intent

        // A missing intent or a missing extra both count as not coming from a deep link, so
        // ordinary opens skip URI handling.
        val extra = intent?.getBooleanExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, false) ?: false
        if (intent != null && extra) {
            checkIntentData()
        }
    }

    fun checkIntentData() {
        AppUtils.log("BookingEventSpaceFragment")
        AppUtils.log(activity?.intent?.data.toString())
        // Only cityCode is read from the URI here, with no try block, and no seat-number refresh
        // follows afterwards.
        if (requireActivity().intent?.data != null) {
            val cityCode = requireActivity().intent.data?.getQueryParameter("cityCode")
            AppUtils.log(cityCode)

            // currentCityCode and the filters update for any given code, but the city id, the
            // header's city and onCityChanged change only when the database finds that city.
            if (cityCode != null) {
                val city = TecDatabase.instance.getCityByCityCode(cityCode)
                bookingController.currentCityCode = cityCode
                bookingheaderView.setFilters()
                city?.let {
                    AppUtils.log("" + city.cityId)
                    AppUtils.log(bookingController.currentCityCode)
                    bookingController.currentCity = it.cityId
                    bookingheaderView.updateCityId(it.cityId)

                    onCityChanged(it.cityId, cityCode)
                }
            }

        }

        AppUtils.log("END BookingEventSpaceFragment")
    }
}
