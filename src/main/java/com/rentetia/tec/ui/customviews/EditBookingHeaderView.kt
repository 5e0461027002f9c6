/*
 * Builds the booking header used to edit an existing booking, fed either a Booking or a
 * DayOfficeBooking. The init block picks which filters are visible depending on whether a Booking
 * was given. It then selects the booking's start date in the calendar and limits the selectable
 * range around it. Finally it copies the start, end and duration into the controller's
 * currentMeetingLength and calls setFilters. bookingDate parses the start string and is reused by
 * currentDate and setupCalendarMinMaxDate. The controller is fetched from
 * EditBookingHeaderController.getInstance on each access, so the values written here sit in
 * whatever object that call returns.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment.BookingTabSection
import com.rentetia.tec.utils.DateUtils
import java.math.BigInteger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditBookingHeaderView constructor(context: Context, attrs: AttributeSet?,
                                        bookingTabSection: BookingTabSection,
                                        private var mBooking: Booking?,
                                        private var mDayOfficeBooking: DayOfficeBooking?,
                                        numOfGuest: Int
)
    : BookingBaseHeaderView(context, numOfGuest, attrs, bookingTabSection) {

    /**
     * Booking variant: no day-office booking and a guest count of 0.
     */
    constructor(context: Context,
                bookingTabSection: BookingTabSection,
                booking: Booking?) : this(context, null,
            bookingTabSection, booking, null, 0)

    /**
     * The guest count is guests plus members plus one; for example, 2 guests and 3 members give 6.
     * Null lists count as 0, so a null booking gives 1.
     */
    constructor(context: Context,
                bookingTabSection: BookingTabSection,
                dayOfficeBooking: DayOfficeBooking?) : this(context, null,
            bookingTabSection, null, dayOfficeBooking, ((dayOfficeBooking?.guests?.size
            ?: 0) + (dayOfficeBooking?.members?.size ?: 0) + 1))


    init {

        // With a Booking, the seat, centre, city and entitlement filters are hidden. Otherwise
        // seat, city and centre end up visible, because the later assignment to
        // bookingCentreFilter wins.
        if (mBooking != null) {
            showMoreButton.visibility = View.GONE

            this.bookingSeatFilter.visibility = View.GONE
            this.bookingCentreFilter.visibility = View.GONE
            showMoreButtonLayout.visibility = View.GONE
            expandedSectionLayout.visibility = View.VISIBLE
            bookingCityFilter.visibility = View.GONE
            bookingCentreFilter.visibility = View.GONE
            bookingEntitlementFilter.visibility = View.GONE
        } else {
            showMoreButton.visibility = View.VISIBLE
            this.bookingSeatFilter.visibility = View.VISIBLE
            this.bookingCentreFilter.visibility = View.GONE
            showMoreButtonLayout.visibility = View.GONE
            expandedSectionLayout.visibility = View.VISIBLE
            bookingCityFilter.visibility = View.VISIBLE
            bookingCentreFilter.visibility = View.VISIBLE
        }

        // Read-only VC mode is only possible for a Booking whose isVcBooking is true.
        showVCBookingReadOnly(if (mBooking != null) mBooking!!.isVcBooking else false)

        myCalendar.time = bookingDate
        this.calendarView.setSelectedDate(myCalendar.time)
        setupCalendarMinMaxDate()

        if (mBooking != null) {
            mBooking!!.startDate?.let {
                // currentDate is only replaced when both startDate and startDateString are
                // non-null.
                mBooking!!.startDateString?.let { bookingController.currentDate = Date(DateUtils.getDateInMillisecond(it)) }
                bookingController.currentMeetingLength.start_date = mBooking!!.startDate!!
            }
            mBooking!!.endDate?.let { bookingController.currentMeetingLength.end_date = mBooking!!.endDate!! }
            if (mBooking!!.startDate != null && mBooking!!.endDate != null) {
                // The float duration is multiplied by 60/30, which is 2, and truncated; 1.75 gives
                // 3.
                val duration = DateUtils.getDurationInFloat(context,
                        mBooking!!.startDateString,
                        mBooking!!.endDateString)
                bookingController.currentMeetingLength
                        .setDuration((duration * 60 / 30).toInt())
            }
        } else if (mDayOfficeBooking != null) {
            // Presence is tested on startTime/endTime, but currentDate and the duration are read
            // from startDateString/endDateString.
            if (mDayOfficeBooking!!.startTime != null) {
                mDayOfficeBooking!!.startDateString?.let { bookingController.currentDate = Date(DateUtils.getDateInMillisecond(it)) }
                bookingController.currentMeetingLength.start_date = mDayOfficeBooking!!.startTime!!
            }
            if (mDayOfficeBooking!!.endTime != null) {
                bookingController.currentMeetingLength.end_date = mDayOfficeBooking!!.endTime!!
            }
            if (mDayOfficeBooking!!.startTime != null && mDayOfficeBooking!!.endTime != null) {
                val duration = DateUtils.getDurationInFloat(context,
                        mDayOfficeBooking!!.startDateString,
                        mDayOfficeBooking!!.endDateString)
                bookingController.currentMeetingLength
                        .setDuration((duration * 60 / 30).toInt())
            }
        }
        // Runs last, after the controller's date and meeting length have been seeded.
        setFilters()
    }

    override fun onDateChanged(resourceType: String, date: Date) {
        // Both parameters are ignored; the controller takes whatever myCalendar currently holds.
        bookingController.currentDate = myCalendar.time
    }

    /**
     * Parses the start in local time with the default locale; a null start yields now. The end is
     * parsed but its result is dropped, so a malformed end also throws ParseException and falls
     * back to now.
     */
    private val bookingDate: Date
        get() {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            try {
                return if (mBooking != null) {
                    val date = mBooking?.startDate?.let { simpleDateFormat.parse(it) } ?: Date()
                    this.mBooking?.endDate?.let { simpleDateFormat.parse(it) }
                    date
                } else {
                    val date = mDayOfficeBooking?.startTime?.let { simpleDateFormat.parse(it) } ?: Date()
                    this.mDayOfficeBooking?.endTime?.let { simpleDateFormat.parse(it) }
                    date
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return Date()
        }

    /**
     * Re-parses the booking's start on every read.
     */
    override val currentDate: Date
        get() = bookingDate

    /**
     * Allows start minus 7 days to start plus 7 days, with the minimum raised to now. For a start
     * 3 days ahead, the range is today to start plus 7 days.
     */
    override fun setupCalendarMinMaxDate() {
        var startDate = bookingDate
        if (startDate == null) {
            startDate = Date()
        }
        val cal = Calendar.getInstance()
        cal.time = startDate

        val jumpTime = BigInteger("604800000") // 7 days
        var minDate = Date(cal.timeInMillis - jumpTime.toLong())
        val today = Date()
        if (minDate.before(today)) {
            minDate = today
        }
        val maxDate = Date(cal.timeInMillis + jumpTime.toLong())
        // Weeks start on Sunday and the calendar shows whole months.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(minDate))
                .setMaximumDate(CalendarDay.from(maxDate))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()
    }

    override val bookingController: BookingHeaderController get() {
        return EditBookingHeaderController.getInstance()
    }

    /**
     * Always true for this header.
     */
    override val isEditBooking: Boolean
        get() = true
}
