/*
 * Sets up the booking header for a new booking on top of BookingBaseHeaderView. The shared
 * BookingHeaderController supplies the current date, and the calendar is limited to dates from now
 * up to a horizon that depends on the booking section. setupPreDefineFilter fills the filter
 * fields with starting values, and isEditBooking is fixed to false.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment
import com.rentetia.tec.utils.LocaleManager
import java.math.BigInteger
import java.util.Calendar
import java.util.Date

class NewBookingHeaderView(context: Context, guest: Int?, attrs: AttributeSet?, bookingTabSection: BookingResourceBaseFragment.BookingTabSection) : BookingBaseHeaderView(context, guest, attrs, bookingTabSection) {

    constructor(context: Context, guest: Int?, bookingTabSection: BookingResourceBaseFragment.BookingTabSection) : this(context, guest, null, bookingTabSection)

    override fun onDateChanged(resourceType: String, date: Date) {
    }
    /**
     * Read from the controller singleton on each access, so the header follows whatever date the
     * controller currently holds.
     */
    override val currentDate: Date get() {
        return bookingController.currentDate
    }

    override fun setupCalendarMinMaxDate() {
        Log.d(javaClass.name, "setupCalendarMinMaxDate: $currentDate")
        val d = Date()
        val c = Calendar.getInstance()
        c.time = d
        val singleBufferWeekInMilliseconds = BigInteger("604800000")
        val singleDateTime = Date(c.timeInMillis - singleBufferWeekInMilliseconds.toLong())
        val currentDate = Date()
        val isCurrentDateSelected = currentDate.after(singleDateTime)

        // The lower bound comes from the time captured in c, moved back one second, so days before
        // today cannot be picked.
        val minimumDate = c.timeInMillis - 1000

        //Set Maximum date
        //Set 2 weeks maximum future date if coworking space is selected
        //Otherwise set one year maximum future time
        val twoWeeksInMilliseconds = BigInteger("1209600000")
        val oneYearInMilliseconds = BigInteger("31556952000")
        // Only the coworking space section gets the two-week horizon; every other section gets the
        // one-year value.
        val maximumFutureDuration =
                if (bookingTabSection == BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE)
                    twoWeeksInMilliseconds
                else
                    oneYearInMilliseconds

        // Example: for a coworking space booking, futureDate is the time in c plus 1209600000 ms,
        // so the calendar stops two weeks ahead.
        val futureDate = c.timeInMillis + maximumFutureDuration.toLong()

        // The week starts on Sunday and the calendar shows whole months, bounded by the two dates
        // computed above; the edits take effect together on commit.
        calendarView.state()
                .edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(Date(minimumDate)))
                .setMaximumDate(CalendarDay.from(Date(futureDate)))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()
    }


    override val bookingController: BookingHeaderController get() {
        return BookingHeaderController.getInstance()
    }


    fun setupPreDefineFilter() {

        // Date and time start empty, seats start at 4, and the video conference option starts
        // unchecked.
        bookingDateFilter.setValue("", R.drawable.speed_dial_bookings)

        bookingSeatFilter.setValue("4", R.drawable.ic_person)

        bookingTimeFilter.setValue("", R.drawable.ic_time)

        val clientInfo = UserController.getInstance().currentClientInfo
        // Without client info the lookup uses centre id 0, and an unknown centre shows an empty
        // name; the name is fetched for the current locale.
        val centreId = clientInfo?.centreId
                ?: 0

        val centre = TecDatabase.getInstance().getCentreByCentreId(centreId, LocaleManager.getLocale(resources))
        bookingCentreFilter.setValue(centre?.name ?: "", R.drawable.ic_location)

        bookingCityFilter.setValue("", R.drawable.ic_globe)

        bookingVCFilter.setValue(resources.getString(R.string.booking_video_conference), R.drawable.ic_video_conference, true)
        bookingVCFilter.setCheckBoxChecked(false)


    }

    override val isEditBooking: Boolean get() {
        return false
    }



}
