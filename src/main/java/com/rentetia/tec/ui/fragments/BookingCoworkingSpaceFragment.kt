/*
 * Sets up the coworking-space booking tab and, when the activity was opened from a deeplink,
 * applies the link's city and date to the shared bookingController. checkIntentData reads the
 * link's query parameters, then updates the header view and calls onCityChanged for a city found
 * in TecDatabase. getCityId later reads back whatever city this left on the controller.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View

import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.NewBookingHeaderView
import com.rentetia.tec.utils.AppUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BookingCoworkingSpaceFragment : BookingCoworkingSpaceBaseFragment()  {

    /**
     * Packs the message as a Serializable under BOOKING_FRAGMENT, along with the book-again flag,
     * into the new fragment's arguments.
     */
    fun newInstance(msg: String, isBookAgain: Boolean): BookingCoworkingSpaceFragment {
        val fragment = BookingCoworkingSpaceFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = bundle
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The intent lookup yields a nullable Boolean, so comparing with true treats a missing
        // intent the same as false.
        if (requireActivity().intent?.getBooleanExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, false) == true) {
            checkIntentData()
        }
    }

    /**
     * The header refresh at the end runs even when the intent carries no data. The city and date
     * are applied only when data is present.
     */
    fun checkIntentData(){
        AppUtils.log("BookingCoworkingSpaceFragment")
        AppUtils.log(activity?.intent?.data.toString())
        if (requireActivity().intent?.data != null) {
            // A missing or non-numeric cityId becomes null, which leaves the controller's current
            // city unchanged.
            val cityId = requireActivity().intent?.data?.getQueryParameter("cityId")?.toIntOrNull()
            // Falls back to today's date when the deeplink carries none
            val dateString = requireActivity().intent?.data?.getQueryParameter("date")?:run {
                val date = Calendar.getInstance()
                SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date.time)
            }
            val simpleDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            // A date string that does not match yyyyMMdd falls back to the current time instead of
            // throwing.
            val formattedDate = try {
                simpleDate.parse(dateString) as Date
            } catch (e: ParseException) {
                Calendar.getInstance().time
            }
            // The raw id is stored even if the database has no matching city. In that case the
            // header and onCityChanged are skipped.
            if(cityId != null) bookingController.currentCity = cityId
            bookingController.currentDate = formattedDate
            cityId?.let {
                val cityObj: City? = TecDatabase.instance.getCityByCityId(it)
                cityObj?.let{
                    bookingController.currentCityCode = cityObj.code
                    // This overwrites the raw id with the stored city's id before the header and
                    // listeners are told of the change.
                    bookingController.currentCity = cityObj.cityId
                    bookingheaderView.updateCityId(cityObj.cityId)
                    onCityChanged(cityObj.cityId, cityObj.code)
                }
            }
        }
        bookingheaderView.updateSeatNumber()
        bookingheaderView.setFilters()
        AppUtils.log("END BookingCoworkingSpaceFragment")
    }

    override fun getHeaderView(): NewBookingHeaderView {
        return NewBookingHeaderView(activity as Context, null, BookingTabSection.COWORKING_SPACE)
    }

    /**
     * After a deeplink, this returns the city applied in checkIntentData.
     */
    override fun getCityId(): Int {
        return bookingController.currentCity
    }

    override fun getCityCode(): String {
        TODO("Not yet implemented")
    }

    override fun showOnboardingScreen() {
        showOnboardingNewBooking()
    }

    private fun showOnboardingNewBooking() {
    }
    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {

    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {

    }

    override fun onWindowsCheckChanged(isChecked: Boolean) {
    }

    override fun getCurrentBooking(): Booking? {
        return null
    }

    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return null
    }

    override fun onCentreClick(centre: Centre) {
    }
}
