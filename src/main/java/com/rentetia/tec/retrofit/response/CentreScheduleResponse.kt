/*
 * Holds a centre's weekly opening schedule, one CentreNormalSchedule for each day from Sunday to
 * Saturday, plus a list of public-holiday schedules.
 */
package com.rentetia.tec.retrofit.response

import androidx.annotation.Keep
import com.rentetia.tec.model.CentreHolidaySchedule
import com.rentetia.tec.model.CentreNormalSchedule

@Keep
data class CentreScheduleResponse(
    val sunday: CentreNormalSchedule,
    val monday: CentreNormalSchedule,
    val tuesday: CentreNormalSchedule,
    val wednesday: CentreNormalSchedule,
    val thursday: CentreNormalSchedule,
    val friday: CentreNormalSchedule,
    val saturday: CentreNormalSchedule,
    val publicHolidays: List<CentreHolidaySchedule>
)
