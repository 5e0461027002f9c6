/*
 * Fills the shared booking controller from a meeting-room deep link, then opens the detail view of
 * the room the link names. onViewCreated lets the base fragment set up first, and calls
 * checkIntentData only when the activity's intent carries the deep-link flag. checkIntentData
 * reads query parameters and fills in missing or unreadable times with one-hour defaults. It
 * writes the results to bookingController, refreshes the header and city, and then searches the
 * expandable list for the requested room. Several base hooks are overridden to do nothing or
 * return null.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.NewBookingHeaderView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BookingMeetingRoomFragment : BookingMeetingRoomBaseFragment() {
    /**
     * Creates a new fragment instead of configuring this one, and stores msg under
     * BOOKING_FRAGMENT, so a caller needs an existing instance to use it.
     */
    fun newInstance(msg: String): BookingMeetingRoomFragment {
        val fragment = BookingMeetingRoomFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * The second argument is 0 only when the current user's isTecStaff_2 is true; a null user or a
     * false flag gives 3.
     */
    override fun getHeaderView() = NewBookingHeaderView(
        activity as Context,
        if (UserController.getInstance().user?.isTecStaff_2 == true) 0 else 3,
        BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM,
    )

    override fun getCityId() = bookingController.currentCity

    /**
     * Returns an empty string rather than null when the controller has no city code.
     */
    override fun getCityCode() = bookingController.cityCode ?: ""

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {}
    override fun fetchResourcePricings(cityId: Int) {}
    override fun getCurrentBooking(): Booking? = null
    override fun getDayOfficeBooking(): DayOfficeBooking? = null
    override fun onWindowsCheckChanged(isChecked: Boolean) {}

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Runs the base setup first, so the deep-link values below are applied over whatever the
        // base fragment initialised.
        super.onViewCreated(view, savedInstanceState)

        val intentFromDeepLink = requireActivity().intent
        // The extra defaults to false, so an intent without it never triggers the deep-link
        // handling.
        if (intentFromDeepLink != null && intentFromDeepLink.getBooleanExtra(
                NewBookingActivity.EXTRAS_FROM_DEEPLINK,
                false
            )
        ) {
            checkIntentData()
        }
    }

    override fun onEntitlementClick(centreCode: String) {}
    override fun onCentreClick(centre: Centre) {}

    override fun showOnboardingScreen() {
        showOnboardingNewBooking()
    }

    private fun showOnboardingNewBooking() {
    }

    /**
     * Without intent data, this method only writes the two log lines.
     */
    fun checkIntentData() {
        AppUtils.log("BookingMeetingRoomFragment")
        AppUtils.log(activity?.intent?.data.toString())
        val uri = requireActivity().intent?.data
        if (uri != null) {
            val cityCode = uri.getQueryParameter("cityCode")
            val centreCode = uri.getQueryParameter("centreCode")
            // A missing or non-numeric capacity becomes null, which later becomes 4 guests.
            val noOfDesk = uri.getQueryParameter("capacity")?.toIntOrNull()
            var date = uri.getQueryParameter("date")
            var startTime = uri.getQueryParameter("startTime")
            var endTime = uri.getQueryParameter("endTime")
            // Only the text "true", in any letter case, gives true; other text gives false, and an
            // absent value is treated as false below.
            val vcBooking = uri.getQueryParameter("vc")?.toBoolean()
            val calendar = Calendar.getInstance()
            // A missing date becomes today in yyyyMMdd form, the same form dateFormat parses
            // below.
            if (date == null) {
                date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
            }
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            var dateFormat: SimpleDateFormat
            var currentDate: Date
            var dateTimeFormat: SimpleDateFormat
            var start: Date
            var end: Date
            dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            dateTimeFormat = SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault())
            try {
                if (startTime == null && endTime == null) {
                    // With no times given, the slot runs from the next whole hour for one hour;
                    // for example, at 14:37 the slot is 15:00 to 16:00.
                    calendar.add(Calendar.HOUR, 1)
                    calendar[Calendar.MINUTE] = 0
                    startTime = timeFormat.format(calendar.time)
                    calendar.add(Calendar.HOUR, 1)
                    endTime = timeFormat.format(calendar.time)
                } else if (startTime != null && endTime == null) {
                    // Malformed times or dates make these parse calls throw ParseException, which
                    // the catch below turns into the default slot.
                    val startTimeDate = timeFormat.parse(startTime)
                    // With only a start given, the end is one hour later; for example, 09:30 gives
                    // 10:30.
                    val tempCalendar = Calendar.getInstance()
                    tempCalendar.time = startTimeDate
                    tempCalendar.add(Calendar.HOUR, 1)
                    endTime = timeFormat.format(tempCalendar.time)
                } else if (startTime == null && endTime != null) {
                    // With only an end given, the start is one hour earlier; for example, 18:00
                    // gives 17:00.
                    val endTimeDate = timeFormat.parse(endTime)
                    val tempCalendar = Calendar.getInstance()
                    tempCalendar.time = endTimeDate
                    tempCalendar.add(Calendar.HOUR, -1)
                    startTime = timeFormat.format(tempCalendar.time)
                }
                // When both times are given, they pass through unchanged and are only combined
                // with the date here.
                currentDate = dateFormat.parse(date)
                start = dateTimeFormat.parse("$date $startTime")
                end = dateTimeFormat.parse("$date $endTime")
            } catch (e: ParseException) {
                // Unreadable values fall back to today, starting at the next whole hour for one hour.
                val fallback = Calendar.getInstance()
                date = dateFormat.format(fallback.time)
                fallback.add(Calendar.HOUR, 1)
                fallback[Calendar.MINUTE] = 0
                startTime = timeFormat.format(fallback.time)
                fallback.add(Calendar.HOUR, 1)
                endTime = timeFormat.format(fallback.time)
                // These parse strings that were just formatted with the same patterns. Both
                // branches must assign currentDate, start and end so that they are definitely
                // assigned before use below.
                currentDate = dateFormat.parse(date)
                start = dateTimeFormat.parse("$date $startTime")
                end = dateTimeFormat.parse("$date $endTime")
            }

            // convert date time back to regex format(yyyy-MM-dd'T'HH:mm:ss)
            dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            // For example, a 15:00 start on the chosen date becomes that date followed by
            // T15:00:00.
            val startTimeRegex = dateTimeFormat.format(start)
            val endTimeRegex = dateTimeFormat.format(end)

            // Set values to the booking controller
            if (centreCode != null) {
                // A centre code takes precedence: the city code comes from the stored centre
                // record and goes to currentCityCode. The cityCode parameter is then not copied
                // into the controller's cityCode.
                val temp = TecDatabase.getInstance().getCentreByCentreCodeV2(centreCode)
                Log.d(javaClass.name, "currentCityCode: cityV2Code: ${temp?.cityCode}")
                bookingController.currentCityCode = temp?.cityCode
            } else {
                bookingController.cityCode = cityCode
            }
            bookingController.currentGuestCount = noOfDesk ?: 4
            bookingController.currentDate = currentDate
            bookingController.currentMeetingLength.start_date = startTimeRegex
            bookingController.currentMeetingLength.end_date = endTimeRegex
            bookingController.isVCBooking = vcBooking ?: false

            // Pushes the controller's final VC flag to the VC toggle handler, so false is applied
            // even when the link omitted vc.
            onVCBookingCheckChanged(bookingController.isVCBooking)

            if (cityCode != null) {
                // The lookup uses the uppercased code, so "lon" and "LON" find the same city. An
                // unknown code leaves the header and city unchanged.
                val city = TecDatabase.getInstance().getCityByCityCode(cityCode.uppercase())
                if (city != null) {
                    bookingheaderView.updateCityId(city.cityId)
                    onCityChanged(city.cityId, cityCode)
                }
            }
            // Refreshes the header only after every controller value above has been set.
            bookingheaderView.updateSeatNumber()
            bookingheaderView.setFilters()

            //go resource detail
            val roomCode = uri.getQueryParameter("roomCode")

            // Scans every group and child. The first child whose room code equals the roomCode
            // parameter opens its detail view, and the early return skips the END log line.
            for (groupPosition in 0 until expandableListView.expandableListAdapter.groupCount) {
                expandableListView.expandableListAdapter.getGroup(groupPosition)
                for (childPosition in 0 until expandableListView.expandableListAdapter.getChildrenCount(groupPosition)) {
                    val child = expandableListView.expandableListAdapter.getChild(groupPosition, childPosition)
                    // Every child is cast to ResourceItem, so a child of any other type throws
                    // ClassCastException.
                    if ((child as ResourceItem).meetingRoom?.roomCode.equals(roomCode)) {
                        onResourceDetail(child)
                        return
                    }
                }
            }
        }
        // Reached when there is no intent data or when no child matched the room code.
        AppUtils.log("END BookingMeetingRoomFragment")
    }
}
