package com.rentetia.tec.model

/**
 * A blocked span of a resource's day, as "HH:mm:ss" strings; an end of "00:00:00" means midnight.
 */
data class UnavailabilityTimeSlot(
    var startDate: String,
    var endDate: String
)
