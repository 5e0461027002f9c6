/*
 * Shows a month calendar for choosing one date between two bounds given in epoch milliseconds. It
 * can also disable every day whose day-of-month is missing from a list. init inflates the layout
 * and creates the calendars, then initCalendar sets single selection, preselects currentDate,
 * applies the bounds and starts recording taps in selectedDate. getSelectedDate returns the last
 * recorded date. The decorator class does the disabling, and it is added only when a list of days
 * is given.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.rentetia.tec.R

import java.util.Calendar
import java.util.Date

class BookingDateFilterDialogView @JvmOverloads constructor(
    context: Context,
    var currentDate: Date,
    val miniDate: Long,
    val maxDate: Long,
    val availableDays: List<Int>?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var bookingDateFilterDialogViewListener: BookingDateFilterDialogViewListener?=null
    private lateinit var calendarView: MaterialCalendarView
    private lateinit var myCalendar: Calendar
    private lateinit var endCalendar: Calendar
    private var selectedDate: Date? = null

    init {
        LinearLayout.inflate(context, R.layout.dialog_calendar, this)
        calendarView = findViewById(R.id.new_booking_calendar_view)
        myCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        initCalendar()
    }
    /**
     * Convenience constructor with no available-days list, so no day is disabled beyond the min
     * and max bounds.
     */
    constructor(context: Context, currentDate: Date, miniDate: Long, maxDate: Long) : this(context,currentDate,miniDate,maxDate,null,null)
    fun setListener(bookingCentreFilterDialogViewListener: BookingDateFilterDialogViewListener){
        this.bookingDateFilterDialogViewListener = bookingCentreFilterDialogViewListener
    }

    private fun initCalendar(){
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        // Seeding selectedDate means getSelectedDate returns currentDate even if the user never
        // taps a day.
        selectedDate = currentDate
        myCalendar.time = currentDate
        // The bounds are committed first; only then is currentDate selected and shown.
        setupCalendarMinMaxDate()
        calendarView.setSelectedDate(myCalendar.time)
        calendarView.setCurrentDate(myCalendar.time)
        // Stores the tapped date whatever the selected flag says, so the last date reported by the
        // widget wins.
        calendarView.setOnDateChangedListener { widget, date, selected ->
            selectedDate = date.date
        }
    }
    private fun setupCalendarMinMaxDate() {
        Log.d(javaClass.name, "setupCalendarMinMaxDate: $currentDate")
        // Weeks start on Sunday; both millisecond bounds are turned into Date and then CalendarDay
        // before being committed in month display mode.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY)
            .setMinimumDate(CalendarDay.from(Date(miniDate)))
            .setMaximumDate(CalendarDay.from(Date((maxDate))))
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit()
        // With a null list no decorator is added, and every day within the bounds stays enabled.
        availableDays?.let {
            calendarView.addDecorator(DisableRangeDecorator(it))
        }
    }
    fun getSelectedDate(): Date {
        return selectedDate ?: currentDate
    }
    interface BookingDateFilterDialogViewListener{
        fun onDateChanged(date: Date)
    }
    // Disables every day of the month that is not in the available list
    private class DisableRangeDecorator(availableDays: List<Int>) : DayViewDecorator {

        var availableDays: List<Int>

        init {
            this.availableDays = availableDays
        }
        /**
         * Only the day-of-month is compared, so the same numbers apply in every month shown. With
         * [1, 15], the 1st and 15th of each month stay enabled and, for example, the 2nd is
         * disabled everywhere.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean {
            val isEnable = availableDays.contains(day.day)
            return !isEnable
        }

        override fun decorate(view: DayViewFacade) {
            // Runs only for days where shouldDecorate returned true, that is, days missing from
            // the list.
            view.setDaysDisabled(true)
        }
    }
}
