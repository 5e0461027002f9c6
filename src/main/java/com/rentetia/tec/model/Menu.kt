/*
 * Models one orderable menu with its schedule, categories and products, and works out whether it
 * is open right now. It is operating only when the menu is enabled and today's weekday schedule is
 * enabled with at least one lapse covering the current time, as checked by DateUtils.
 */
package com.rentetia.tec.model

import com.rentetia.tec.utils.DateUtils

data class Menu(
        var id: Int = 0,
        var name: String = "",
        var enabled: Boolean = false,
        var schedule: OrderingSchedule? = null,
        var categories: List<OrderingCategory?>? = null,
        var products: List<OrderingProduct?>? = null
) {

    /**
     * One matching lapse is enough, and later lapses never reset the flag; a missing open or close
     * time is treated as "00:00:00".
     */
    val isOperating: Boolean get() {
        val currentWeekDay = DateUtils.getCurrentWeekDay().toLowerCase()
        val weekOfDaySchedule = schedule?.getWeekOfDaySchedule(currentWeekDay)
        val st = StringBuilder()
        var isMenuAvailable = false
        if (weekOfDaySchedule != null && weekOfDaySchedule.enabled) {
            weekOfDaySchedule.lapses!!.forEach {
                val openTime = it.open ?: "00:00:00"
                val closeTime = it.close ?: "00:00:00"

                val isWithinSchedule = DateUtils.isCurrentTimeWithinSchedule(openTime, closeTime)
                isMenuAvailable = if (isWithinSchedule) true else isMenuAvailable
                val openDate = DateUtils.convertTimeToDate(openTime)
                val closeDate = DateUtils.convertTimeToDate(closeTime)
            }
        }
        // A disabled menu is never operating, even inside a matching lapse.
        return isMenuAvailable && enabled
    }
}
