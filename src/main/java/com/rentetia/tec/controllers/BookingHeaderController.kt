/*
 * Holds the in-progress booking choices as one shared instance: city, centres, guest count,
 * meeting start and end, operating hours, currency and whether the booking is a VC booking.
 * Several getters fall back to the signed-in client's profile from UserController whenever no
 * value has been set, and the city code getter also reads centres from TecDatabase. Setting 0, an
 * empty list or null brings that fallback back. Construction and resetDateAndTime fill currentDate
 * and currentMeetingLength with the next half-hour slot. getDuration then turns that meeting
 * length into a copy formatted for the API with a context-specific format.
 */
package com.rentetia.tec.controllers

import android.content.Context
import android.util.Log

import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.CentreV2
import com.rentetia.tec.retrofit.response.BusinessDayResponse
import com.rentetia.tec.utils.DateUtils

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

/**
 * This controller will persist the booking information on all the booking activities
 */
open class BookingHeaderController {

    /**
     * Zero or below means unset: the getter then reads the client profile's cityId, or
     * UserController.getCityId() when the profile or its cityId is null; resetAll sets it back to
     * 0.
     */
    var currentCity: Int = 0
        get() {
            if (field > 0) {
                return field
            }

            val cityID: Int? = UserController.getInstance().clientProfile?.cityId

            return cityID ?: UserController.getInstance().getCityId()
        }

    /**
     * An empty list means unset: the getter builds a fresh one-element list holding the profile's
     * centreId, or 0 when there is no profile or no centreId, and does not store it in the field.
     */
    var currentCentreIds: List<Int> = emptyList()
        get() {
            if (field.isNotEmpty()) {
                return field
            }

            var emptyList: List<Int> = ArrayList()
            var centreID: Int? = 0

            if (UserController.getInstance().clientProfile != null) {
                centreID = UserController.getInstance().clientProfile?.centreId
            }
            (emptyList as ArrayList).add(centreID ?: 0)

            return emptyList
        }

    var currentCentreGroupIds: List<String> = emptyList()
        get() {
            if (field.isNotEmpty()) {
                return field
            }

            var emptyList: List<String> = ArrayList()

            return emptyList
        }

    var currentLocationId = ""

    var currentCentreCodes: List<String> = emptyList()

    /**
     * When empty, follows the profile centreId to a Centre row, then its centreCode to a CentreV2
     * row, and returns that row's cityCode; any missing link yields null, and the database is
     * queried on every read until a non-empty value is set.
     */
    var currentCityCode: String? = null
        get() {
            if (!field.isNullOrEmpty()) {
                return field
            }

            Log.d(javaClass.name, "currentCityCode: ${currentCity} , ${UserController.getInstance().clientProfile?.centreId}")
            if (UserController.getInstance().clientProfile != null) {
                var centreByCentreId: Centre? = null
                var centreByCentreCodeV2: CentreV2? = null

                if (UserController.getInstance().clientProfile!!.centreId != null) {
                    centreByCentreId = TecDatabase.getInstance().getCentreByCentreId(UserController.getInstance().clientProfile!!.centreId!!)
                    Log.d(javaClass.name, "currentCityCode: cityCode: ${centreByCentreId?.centreCode}")
                }

                if (centreByCentreId !== null) {
                    if (centreByCentreId.centreCode != null) {
                        centreByCentreCodeV2 = TecDatabase.getInstance().getCentreByCentreCodeV2(centreByCentreId.centreCode!!)
                    }
                    Log.d(javaClass.name, "currentCityCode: cityV2Code: ${centreByCentreCodeV2?.cityCode}")
                }

                if (centreByCentreCodeV2 !== null) {
                    return centreByCentreCodeV2.cityCode
                }

            }

            return null
        }

    /**
     * Unlike currentCityCode, falls back straight to the profile's cityCode with no database
     * lookup.
     */
    var cityCode: String? = null
        get() {
            if (!field.isNullOrEmpty()) {
                return field
            }

            Log.d(javaClass.name, "currentCityCode: cityCode: ${UserController.getInstance().clientProfile?.cityCode} , ${UserController.getInstance().clientProfile?.centreId}")

            return UserController.getInstance().clientProfile?.cityCode
        }

    /**
     * Evaluated once when the instance is built; staff users start at 0 guests and others at 3,
     * and resetAll applies the same rule again.
     */
    var currentGuestCount: Int = if (UserController.getInstance().user?.isTecStaff_2 == true) 0 else 3

    var currentMeetingLength = Duration()

    /**
     * The TreeMap keeps entries ordered by day; resetAll does not clear it, nor the currency
     * fields, centre codes or centre group ids.
     */
    var centreOperatingHourHashMap = TreeMap<Date, BusinessDayResponse>()

    var currentCurrency: String? = null

    var currentCurrencySymbol: String? = ""

    var currentDate = Date()

    var isVCBooking: Boolean = false

    /**
     * Must stay below the initializers of currentDate and currentMeetingLength, because Kotlin
     * runs initializers and init blocks in source order and setupInitialDates writes into
     * currentMeetingLength.
     */
    init {
        setupInitialDates()
    }

    /**
     * Rounds the current time up to the next half hour (14:10 becomes 14:30, 14:45 becomes 15:00),
     * zeroes the seconds, and stores the result as currentDate and as the meeting start.
     */
    private fun setupInitialDates() {

        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)

        if (currentMinute >= 30) {
            // At 23:30 or later the hour becomes 24, which the lenient default Calendar carries
            // into 00:00 of the next day.
            calendar.set(Calendar.HOUR_OF_DAY, currentHour + 1)
            calendar.set(Calendar.MINUTE, 0)
        } else if (currentMinute < 30) {
            calendar.set(Calendar.MINUTE, 30)
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, currentHour + 1)
            calendar.set(Calendar.MINUTE, 0)
        }

        calendar.set(Calendar.SECOND, 0)

        // A start at 23:30 or later rolls over to midnight
        if (calendar.get(Calendar.HOUR_OF_DAY) == 23 && calendar.get(Calendar.MINUTE) >= 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            calendar.set(Calendar.MINUTE, 0)
        }

        currentDate = calendar.time
        currentMeetingLength.start_date = DateUtils.apiFormatWithHours.format(currentDate)

        // Halving turns the duration into hours, so each unit counts as half an hour: a duration
        // of 3 gives 1.5, which below adds 1 hour and 30 minutes.
        val duration = (currentMeetingLength.duration / 2f)

        var hoursToAdd = 0
        var minsToAdd = 30

        // A 23:00 start always ends half an hour later
        if (calendar.get(Calendar.HOUR_OF_DAY) != 23 || calendar.get(Calendar.MINUTE) != 0) {
            hoursToAdd = duration.toInt()
            // Any fractional part, not only .5, adds 30 minutes, so the end always lands on a
            // whole or half hour.
            minsToAdd = if (duration - hoursToAdd > 0) 30 else 0
        }

        calendar.add(Calendar.HOUR_OF_DAY, hoursToAdd)
        calendar.add(Calendar.MINUTE, minsToAdd)

        currentMeetingLength.end_date = DateUtils.apiFormatWithHours.format(calendar.time)
    }

    fun resetDateAndTime() {
        setupInitialDates()
    }

    /**
     * Assigns a new Duration before calling resetDateAndTime, so the fresh object receives the new
     * start and end times.
     */
    fun resetAll() {
        currentGuestCount = if (UserController.getInstance().user?.isTecStaff_2 == true) 0 else 3
        currentCity = 0
        currentCityCode = null
        cityCode = null
        currentLocationId = ""
        currentCentreIds = emptyList()
        currentMeetingLength = Duration()
        isVCBooking = false
        resetDateAndTime()
    }

    /**
     * Builds a separate Duration so the stored meeting length is left unchanged. Duration and
     * start are copied, and end is recomputed as start plus the span from getDurationInFloat, read
     * as hours and added as minutes: 10:00 to 11:30 gives 1.5, so 90 minutes, so an end of 11:30
     * in the context's format. If either date fails to parse, the copy keeps its duration and
     * start but its end stays at the Duration default.
     */
    fun getDuration(context: Context) : Duration {

        val dateFormat = DateUtils.getApiFormatWithHours(context)

        val apiDuration = Duration()

        val meetingLength = currentMeetingLength

        try{

            apiDuration.duration = meetingLength.duration
            apiDuration.start_date = meetingLength.start_date

            val startDate = dateFormat.parse(meetingLength.start_date)
            val endDate = dateFormat.parse(meetingLength.end_date)

            val calendar = Calendar.getInstance()
            calendar.time = startDate

            calendar.add(Calendar.MINUTE, (DateUtils.getDurationInFloat(context, meetingLength.start_date, meetingLength.end_date) * 60).toInt())
            apiDuration.end_date = dateFormat.format(calendar.time)

            calendar.time = endDate

            Log.d(javaClass.name, "getCurrentDate: ${apiDuration.start_date} - ${apiDuration.end_date} Total: ${apiDuration.duration}")
        } catch (e: ParseException){
            e.printStackTrace()
        }

        return apiDuration
    }

    companion object {

        /**
         * Created on first access and reused afterwards; resetAll clears its contents rather than
         * replacing the instance.
         */
        private var sInstance: BookingHeaderController? = null
        val instance: BookingHeaderController
            @JvmName("instanceProperty") get () {
                if (sInstance == null) {
                    sInstance = BookingHeaderController()
                }
                return sInstance!!
            }

        fun getInstance(): BookingHeaderController {
            return instance
        }

    }

}
