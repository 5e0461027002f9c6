/*
 * Carries the booking's profile, centre, times and people; the caller sets each field, and empty
 * lists mean no members or guests are priced.
 */
package com.rentetia.tec.retrofit.request

/**
 * Body of the day-office pricing request. excludeBookingId names the booking being edited, so its
 * own seats are not counted against it; null for a new booking.
 */
class DayOfficeBookingPricingRequest {
    var profileId: String = ""
    var centreCode: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var members: List<Member> = emptyList()
    var guests: List<Guest> = emptyList()
    var excludeBookingId: String? = null
}
