/*
 * A CentreSchedule variant whose date and description are always empty and take no part in
 * equality.
 */
package com.rentetia.tec.model

data class CentreHolidaySchedule(
    override val startTime: String,
    override val endTime: String,
    override val isClosed: Boolean
) : CentreSchedule {
    val date = ""
    val description = ""
}
