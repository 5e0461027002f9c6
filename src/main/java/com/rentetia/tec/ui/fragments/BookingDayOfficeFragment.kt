/*
 * Day-office booking tab that, when opened from a deep link, reads city, date, time range and
 * guest count from the launching intent's URI query and turns them into booking controller state.
 * onViewCreated decides whether to run checkIntentData. That method fills bookingController first
 * and only then calls the header's setFilters and updateSeatNumber, so the header reads the new
 * values. Onboarding puts a tooltip on the header's show-more button from a runnable posted to the
 * header view. Several base-class hooks here return null or do nothing.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View

import com.rentetia.tec.R
import com.rentetia.tec.controllers.OnboardingController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.NewBookingHeaderView
import com.rentetia.tec.utils.AppUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BookingDayOfficeFragment : BookingDayOfficeBaseFragment() {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookingDayOfficeFragment.
     */
    fun newInstance(msg: String, isBookAgain: Boolean): BookingDayOfficeFragment {
        val args = Bundle()
        val fragment = BookingDayOfficeFragment()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        args.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)

        fragment.arguments = args
        return fragment
    }

    override fun getHeaderView(): NewBookingHeaderView {
        return NewBookingHeaderView(activity as Context, 1, BookingTabSection.DAY_OFFICE)
    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {
        // nothing to do here
    }

    override fun getCityId(): Int {
        // Reads the shared bookingController, so it reflects whatever checkIntentData or the
        // header last stored as the current city.
        return bookingController.currentCity
    }

    override fun getCityCode(): String {
        TODO("Not yet implemented")
    }

    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return null
    }

    override fun onCentreClick(centre: Centre) {
    }

    override fun getCurrentBooking(): Booking? {
        return null
    }

    override fun showOnboardingScreen() {
        showOnboardingNewBooking()
    }

    private fun showOnboardingNewBooking() {
        // Posting to the header view runs the tooltip and onboarding later on the UI thread rather
        // than during the current call.
        bookingheaderView.post {
            // The tooltip is skipped when the show-more button is null, and its intro key is built
            // from the user id; OnboardingController.show runs either way.
            bookingheaderView.showMoreButton_2?.let {
                AppUtils.showIntro(
                    activity as Activity,
                    it,
                    "new_booking_${UserController.instance.userId}",
                    "",
                    getString(R.string.tool_tips_booking_show_more)
                )
            }

            OnboardingController.instance.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intent = requireActivity().intent

        // A missing intent or a missing extra both count as not coming from a deep link, so normal
        // navigation never parses the URI.
        val extra = intent?.getBooleanExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, false) ?: false
        if (intent != null && extra) {
            checkIntentData()
        }
    }

    fun checkIntentData() {
        AppUtils.log("BookingDayOfficeFragment")
        AppUtils.log(activity?.intent?.data.toString())
        // All parsing sits inside the try, so a ParseException from any date or time string skips
        // every controller update below, while the header refresh after the catch still runs.
        if (requireActivity().intent?.data != null) try {
            val cityCode = requireActivity().intent.data?.getQueryParameter("cityCode")
            val date = requireActivity().intent.data?.getQueryParameter("date")
            val startTime = requireActivity().intent.data?.getQueryParameter("startTime")
            var endTime = requireActivity().intent.data?.getQueryParameter("endTime")
            // A capacity that is not an integer becomes null and later falls back to one guest.
            val capacity = requireActivity().intent.data?.getQueryParameter("capacity")?.toIntOrNull()

            val currentDate = Calendar.getInstance()

            // Without a date parameter, today's date is used in the same yyyyMMdd form the deep
            // link would carry.
            val currentFormattedDate = if (date != null) date else {
                SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentDate.time)
            }

            val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())

            var formattedStartTime = startTime
            var formattedEndTime = endTime

            val startTimeParsed: Calendar
            // Examples: at 10:10 the code adds 20 minutes, giving start 10:30 and end 11:30; at
            // 10:40 it adds 20, giving 11:00 and 12:00; at exactly 10:30 the minute is not below
            // 30, so it adds 30 and gives 11:00.
            if (startTime == null) {
                // round up to the next half hour and book one hour from there
                currentDate.add(
                    Calendar.MINUTE,
                    if (currentDate.get(Calendar.MINUTE) < 30) 30 - currentDate.get(Calendar.MINUTE)
                    else 60 - currentDate.get(Calendar.MINUTE)
                )
                formattedStartTime = formatter.format(currentDate.time)
                currentDate.add(Calendar.HOUR, 1)
                formattedEndTime = formatter.format(currentDate.time)
            } else if (startTime != null && endTime == null) {
                // With a start but no end, the end is the start plus one hour, for example 14:15
                // gives 15:15; only hour and minute are formatted back, so the day of the parsed
                // value does not matter. When both times are given, they are used unchanged.
                val parsedStartTime = formatter.parse(startTime)
                startTimeParsed = Calendar.getInstance().apply {
                    time = parsedStartTime
                    add(Calendar.HOUR, 1)
                }

                formattedEndTime = formatter.format(startTimeParsed.time)
            }

            val currentFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            // The yyyyMMdd string parses to midnight of that day, which becomes the controller's
            // current date.
            val dateToUpdate = (if (currentFormattedDate != null) {
                currentFormat.parse(currentFormattedDate)
            } else null) as Date


            val currentFormatTime = SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault())
            // The day string and each HH:mm string are joined with a space and parsed with the
            // matching pattern, then reformatted as yyyy-MM-dd'T'HH:mm:ss with no zone for the
            // meeting-length fields.
            val startTimetoUpdate = currentFormatTime.parse("$currentFormattedDate $formattedStartTime") as Date
            val endTimeToUpdate = currentFormatTime.parse("$currentFormattedDate $formattedEndTime") as Date

            val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

            val startAt = timeFormat.format(startTimetoUpdate)
            val endAt = timeFormat.format(endTimeToUpdate)

            // cityCode is assigned even when the parameter is absent, so a link without it stores
            // null here.
            bookingController.cityCode = cityCode
            bookingController.currentGuestCount = capacity ?: 1
            bookingController.currentDate = dateToUpdate
            bookingController.currentMeetingLength.start_date = startAt
            bookingController.currentMeetingLength.end_date = endAt

            // currentCityCode and the filters update whenever a code is given, but the city id,
            // the header's city and onCityChanged change only when the database knows that code.
            if (cityCode != null) {
                val city = TecDatabase.instance.getCityByCityCode(cityCode)
                bookingController.currentCityCode = cityCode
                bookingheaderView.setFilters()

                city?.let {
                    bookingController.currentCity = it.cityId
                    bookingheaderView.updateCityId(it.cityId)

                    onCityChanged(it.cityId, cityCode)
                }
            }
        } catch (e: ParseException) {
            AppUtils.log("Deep link date or time not readable: ${e.message}")
        }

        // Runs on every call after the try, including when the intent has no data or parsing
        // failed.
        bookingheaderView.updateSeatNumber()
        bookingheaderView.setFilters()

        AppUtils.log("END BookingDayOfficeFragment")

    }
}
