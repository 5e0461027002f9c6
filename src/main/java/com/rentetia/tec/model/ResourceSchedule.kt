/*
 * Holds a resource's open and close times, closed flag, type and unavailable slots.
 */
package com.rentetia.tec.model

data class ResourceSchedule(
    var openTime: String,
    var closeTime: String,
    var isClosed: Boolean,
    var type: String,
    var unavailableTime: MutableList<UnavailabilityTimeSlot>,
) {
    /**
     * Defaults: both times midnight, open, blank type, empty slot list.
     */
    constructor() : this("00:00:00", "00:00:00", false, "", mutableListOf())
}
