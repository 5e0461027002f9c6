/*
 * Converts between the API's text formats and Date, and builds the texts shown to the user. API
 * formats use fixed patterns and a new SimpleDateFormat on every call. User-facing formats go
 * through getLocaleFormat, which asks Android for the best pattern for a skeleton in the locale
 * LocaleManager gives. Times of day are parsed onto 1 Jan 1970 and then moved to today by
 * convertTimeToDate, which the schedule check and the time label rely on. Half-hour slot positions
 * from the hour pickers are turned into hours and minutes by plain integer arithmetic.
 */
package com.rentetia.tec.utils

import android.content.Context
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.text.format.DateFormat as AndroidDateFormat

/**
 * Date helpers. The API sends and takes date-times as "yyyy-MM-dd'T'HH:mm:ss" in local time, e.g.
 * "2024-05-01T09:00:00", times of day as "HH:mm:ss", e.g. "09:00:00", and dates as "yyyy-MM-dd".
 * Texts shown to the user follow the locale of the given context, and hours follow the "is_24"
 * preference (12-hour when unset).
 */
object DateUtils {

    private const val API_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private const val API_DATE_FORMAT = "yyyy-MM-dd"
    private const val TIME_FORMAT = "HH:mm"
    private const val TIME_WITH_SECOND_FORMAT = "HH:mm:ss"

    /**
     * A new formatter on each read, since SimpleDateFormat is not thread-safe.
     */
    val apiFormatWithHours: SimpleDateFormat
        get() = SimpleDateFormat(API_DATE_TIME_FORMAT, Locale.getDefault())

    fun getApiFormatWithHours(context: Context): SimpleDateFormat {
        // The context is not read; this returns the same formatter as apiFormatWithHours.
        return apiFormatWithHours
    }

    /**
     * Null, empty or unparseable text gives null. For example "2024-05-01T09:00:00" gives
     * 1 May 2024 09:00 local time.
     */
    fun getGenericDate(date: String?): Date? {
        if (date.isNullOrEmpty()) return null
        return try {
            apiFormatWithHours.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The current local date-time in the API format, e.g. "2024-05-01T09:05:30".
     */
    fun getCurrentDateTime(context: Context): String {
        return getApiFormatWithHours(context).format(Date())
    }

    fun getDateTimeString(context: Context, date: Date): String {
        return getApiFormatWithHours(context).format(date)
    }

    fun parseDateTimeFormat(date: Date): String {
        return apiFormatWithHours.format(date)
    }

    /**
     * Today's date in the API date format, e.g. "2024-05-01".
     */
    fun getCurrentDate(context: Context): String {
        return getDateString(context, Date())
    }

    fun getDateString(context: Context, date: Date): String {
        return parseDateFormat(date)
    }

    fun parseDateFormat(date: Date): String {
        // A new formatter on each call, for example 1 May 2024 14:30 gives "2024-05-01".
        return SimpleDateFormat(API_DATE_FORMAT, Locale.getDefault()).format(date)
    }

    /**
     * The time of day as "HH:mm", e.g. "14:30".
     */
    fun parseTimeFormat(date: Date): String {
        return SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(date)
    }

    /**
     * Parses "HH:mm", e.g. "09:30". The result holds only the time of day (on 1 Jan 1970).
     */
    fun parseTimeStringFormat(time: String): Date {
        // parse(String) throws ParseException on text it cannot read rather than returning null,
        // so the !! is not reached with null.
        return SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time)!!
    }

    /**
     * Parses "HH:mm:ss", e.g. "09:00:00". The result holds only the time of day (on 1 Jan 1970).
     */
    fun parseTimeStringWithSecondFormat(time: String): Date {
        // The same rule holds here. convertTimeToDate relies on this parser for the API's times of
        // day.
        return SimpleDateFormat(TIME_WITH_SECOND_FORMAT, Locale.getDefault()).parse(time)!!
    }

    /**
     * Puts an "HH:mm:ss" time of day on today's date, e.g. "18:00:00" gives today at 18:00.
     */
    fun convertTimeToDate(time: String): Date {
        val timeOfDay = Calendar.getInstance()
        // The parsed Date lies on 1 Jan 1970, so only its clock fields are copied out.
        timeOfDay.time = parseTimeStringWithSecondFormat(time)

        // Starts from now, so the date and time zone are today's, and the clock fields of now are
        // overwritten. For example, "18:00:00" read at 10:12:45.678 on 1 May gives 1 May
        // 18:00:00.000.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND))
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * An "HH:mm:ss" time of day as shown to the user, in the clock style of the "is_24"
     * preference, e.g. "18:00:00" gives "18:00" or "6:00 PM".
     */
    fun convertTimeToDateString(context: Context, time: String): String {
        // The preference is read on every call, so a change of clock style applies at once.
        return getHourString(context, convertTimeToDate(time), SharedPrefUtils.getBoolean("is_24", false))
    }

    /**
     * True when now is at or after the opening and before the closing time of today, both given
     * as "HH:mm:ss".
     */
    fun isCurrentTimeWithinSchedule(startTime: String, endTime: String): Boolean {
        val now = Date()
        val start = convertTimeToDate(startTime)
        val end = convertTimeToDate(endTime)
        // The start is inclusive and the end exclusive: with 09:00:00 to 18:00:00, exactly
        // 18:00:00.000 gives false. Both ends are placed on today, so the end must be later than
        // the start for any time to match.
        return !now.before(start) && now.before(end)
    }

    /**
     * The English name of today's weekday, e.g. "Monday".
     */
    fun getCurrentWeekDay(): String {
        // Locale.ENGLISH keeps the name the same whatever the device language is.
        return SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())
    }

    /**
     * The same day at 00:00:00.000.
     */
    fun removeTime(date: Date): Date {
        val calendar = Calendar.getInstance()
        // Uses the default time zone, so the result is local midnight of that day.
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Milliseconds since the epoch of an API date-time, or 0 when it cannot be parsed.
     */
    fun getDateInMillisecond(date: String): Long {
        return getGenericDate(date)?.time ?: 0L
    }

    /**
     * Hours between two API date-times, e.g. 09:00 to 10:30 gives 1.5. Gives 0 when either
     * cannot be parsed.
     */
    fun getDurationInFloat(context: Context, startDate: String?, endDate: String?): Float {
        val start = getGenericDate(startDate) ?: return 0f
        val end = getGenericDate(endDate) ?: return 0f
        // Divides by 3,600,000 ms per hour, so 5,400,000 ms gives 1.5. An end before the start
        // gives a negative value.
        return (end.time - start.time) / (60 * 60 * 1000f)
    }

    /**
     * The length between two API date-times in hours, e.g. "1hr", "1.5hrs" or "0.5hr".
     */
    fun getFormattedDuration(context: Context, startDate: String, endDate: String): String {
        val hours = getDurationInFloat(context, startDate, endDate)
        // Whole hours drop the decimals: 2.0 gives "2hrs".
        val number = if (hours % 1f == 0f) hours.toInt().toString() else hours.toString()
        // Only more than one hour takes the plural, so exactly 1 gives "1hr" and 0 gives "0hr".
        val unit = if (hours > 1) "hrs" else "hr"
        return number + unit
    }

    /**
     * The hour of a date as shown to the user: 24-hour ("14:30") or 12-hour ("2:30 PM") in the
     * context's locale. A null date gives "".
     */
    fun getHourString(context: Context, date: Date?, is24: Boolean): String {
        if (date == null) return ""
        // These are skeletons, not patterns: getBestDateTimePattern orders the fields and adds the
        // separators for the locale, turning for example "hmma" into a pattern such as "h:mm a".
        return getLocaleFormat(context, if (is24) "HHmm" else "hmma").format(date)
    }

    /**
     * Weekday, day, month and year, e.g. "Wednesday, 1 May 2024" in English.
     */
    fun getGeneralLongFormat(context: Context): SimpleDateFormat {
        return getLocaleFormat(context, "EEEEdMMMMyyyy")
    }

    /**
     * Short weekday, day and month, e.g. "Wed, 1 May" in English.
     */
    fun getGeneralShortFormat(context: Context): SimpleDateFormat {
        return getLocaleFormat(context, "EEEdMMM")
    }

    /**
     * Day, month and year, e.g. "1 May 2024" in English.
     */
    fun getGeneralYearMonthDateFormat(context: Context): SimpleDateFormat {
        return getLocaleFormat(context, "yyyyMMMd")
    }

    /**
     * Date and time of an order, e.g. "1 May 2024, 14:30" or "1 May 2024, 2:30 PM" by the "is_24"
     * preference.
     */
    fun parseOrderingHistoryDateFormat(context: Context, date: Date): String {
        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        // Same clock-style rule as getHourString, read from the preference on each call.
        return getLocaleFormat(context, if (is24) "yyyyMMMdHHmm" else "yyyyMMMdhmma").format(date)
    }

    /**
     * month is zero-based as in Calendar.MONTH, e.g. 0 gives "Jan" in English.
     */
    fun getShortMonthForInt(month: Int, locale: Locale): String {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols(locale).shortMonths[month]
    }

    /**
     * dayOfWeek is as in Calendar.DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday), e.g. 2 gives "Mon"
     * in English.
     */
    fun getShortWeekForInt(dayOfWeek: Int, locale: Locale): String {
        return DateFormatSymbols(locale).shortWeekdays[dayOfWeek]
    }

    // Hour picker positions count half-hour slots from midnight: 0 is 0:00, 1 is 0:30, 19 is 9:30.

    fun getStartHoursFromHourPosition(position: Int): Int {
        // Integer division drops the half hour: 19 / 2 gives 9.
        return position / 2
    }

    fun getStartMinutesFromHourPosition(position: Int): Int {
        // Odd positions add 30 minutes: 19 % 2 is 1, which gives 30.
        return (position % 2) * 30
    }

    /**
     * Whole hours in a count of half-hour slots, e.g. 3 slots give 1 (the half hour is added by
     * the caller).
     */
    fun getDurationHoursByPosition(position: Int): Int {
        return position / 2
    }

    private fun getLocaleFormat(context: Context, skeleton: String): SimpleDateFormat {
        // Both the pattern and the formatter use the locale LocaleManager reads from the context's
        // resources, not the JVM default.
        val locale = LocaleManager.getLocale(context.resources)
        return SimpleDateFormat(AndroidDateFormat.getBestDateTimePattern(locale, skeleton), locale)
    }
}
