/*
 * Mutable availability record for a room code; the no-arg constructor defaults to available with
 * no slots.
 */
package com.rentetia.tec.model

data class ResourceAvailability(
    var roomCode: String,
    var isAvailable: Boolean,
    var isWithinOfficeHour: Boolean?,
    var isPast: Boolean?,
    var nextAvailabilities: List<ResourceAvailabilityTimeSlot>
) {

    constructor() : this("", true, null, null, ArrayList())

}
