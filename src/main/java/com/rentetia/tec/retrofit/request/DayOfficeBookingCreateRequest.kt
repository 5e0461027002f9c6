/*
 * Mutable body object with empty defaults; the caller fills every field before sending,
 * specialInstructions may stay null, and the lists default to no members or guests.
 */
package com.rentetia.tec.retrofit.request

/**
 * Body of POST DayOfficeBookings. Times are in the API's date-time format.
 */
class DayOfficeBookingCreateRequest {
    var profileId: String = ""
    var centreCode: String = ""
    var categoryName: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var members: List<Member> = emptyList()
    var guests: List<Guest> = emptyList()
    var specialInstructions: String? = null
    var isRequireExternalView: Boolean = false
}
