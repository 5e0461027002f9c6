/*
 * Common shape of normal and holiday schedules: start and end times as strings plus a closed flag.
 */
package com.rentetia.tec.model

interface CentreSchedule {
    val startTime: String
    val endTime: String
    val isClosed: Boolean
}
