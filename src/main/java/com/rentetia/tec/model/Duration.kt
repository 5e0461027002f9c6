/*
 * Builds a serializable time slot whose start and end strings are made by swapping an "HH:mm" time
 * into the "00:00:00" of a given date string and then appending ":00". One constructor takes
 * half-hour slot indices and the other takes a Date plus minutes. The no-argument constructor sets
 * a one-hour default. The JvmName annotations rename the generated property accessors so that the
 * explicit get/set methods below can keep their Java-style names without clashing on the JVM.
 */
package com.rentetia.tec.model

import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Duration: Serializable {
    @get:JvmName("descriptionField") @set:JvmName("setDescriptionField")
    var description: String = ""
    @get:JvmName("durationField") @set:JvmName("setDurationField")
    var duration = 0
    @get:JvmName("start_dateField") @set:JvmName("setStart_dateField")
    var start_date: String = ""
    @get:JvmName("end_dateField") @set:JvmName("setEnd_dateField")
    var end_date: String = ""
    @get:JvmName("positionField") @set:JvmName("setPositionField")
    var position: Int = 1

    // position and duration are counted in half-hour slots from midnight
    constructor(strDate: String, position: Int, duration: Int) {
        // Slot index to clock time, for example position 19 gives h=9 and m=30, which is "09:30".
        val h = if (position % 2 == 0) position / 2 else (position - 1) / 2
        val m = if (position % 2 == 0) 0 else 30

        this.duration = duration
        this.position = position
        val time = String.format(Locale.getDefault(), "%02d:%02d", h, m)
        // Only a date string containing "00:00:00" gets a time. With "X 00:00:00" this gives "X
        // 09:30" plus ":00", which is "X 09:30:00". Any other string comes back unchanged with
        // ":00" appended.
        start_date = strDate.replace("00:00:00", time, false) + ":00"

        // End slot is start plus length, so 19+2=21 gives "10:30". An end slot of 48 yields
        // "24:00", and nothing wraps to the next day.
        val endPos = position + duration
        val eh = if (endPos % 2 == 0) endPos / 2 else (endPos - 1) / 2
        val em = if (endPos % 2 == 0) 0 else 30

        val endTime = String.format(Locale.getDefault(), "%02d:%02d", eh, em)
        end_date = strDate.replace("00:00:00", endTime, false) + ":00"
    }

    constructor(strDate: String, startTime: Date, duration: Int) {
        val cal: Calendar = Calendar.getInstance()
        cal.time = startTime
        // Calendar rolls the end past midnight into the next day. Only its hour and minute are
        // used below, so the end keeps the same date text.
        cal.add(Calendar.MINUTE, duration)

        val endTime: Date = cal.time

        val stHour: Int = startTime.hours
        val stMin: Int = startTime.minutes

        val edHour: Int = endTime.hours
        val edMin: Int = endTime.minutes

        // Converts minutes to half-hour slots by integer division, so 45 minutes gives 1. The
        // position field keeps its default of 1 here.
        this.duration = duration/30

        var time = String.format(Locale.getDefault(), "%02d:%02d", stHour, stMin)
        start_date = strDate.replace("00:00:00", time, false) + ":00"
        time = String.format(Locale.getDefault(), "%02d:%02d", edHour, edMin)
        end_date = strDate.replace("00:00:00", time, false) + ":00"
    }

    constructor(): super() {
        // Two half-hour slots, matching the "1hr" description.
        this.duration = 2
        this.description = "1hr"
    }

    fun getDescription(): String {
        return description
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun getDuration(): Int {
        return duration
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun getStart_date(): String {
        return start_date
    }

    fun setStart_date(start_date: String) {
        this.start_date = start_date
    }

    fun getEnd_date(): String {
        return end_date
    }

    fun setEnd_date(end_date: String) {
        this.end_date = end_date
    }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun toString(): String {
        return "Duration(description='$description', duration=$duration, start_date='$start_date', end_date='$end_date', position=$position)"
    }


}
