/*
 * Carries the same fields as the create body; the booking being changed is named by the path's
 * bookingId, not by any field here.
 */
package com.rentetia.tec.retrofit.request

/**
 * Body of PUT DayOfficeBookings/{bookingId}: the booking as it should be after the edit.
 */
class DayOfficeBookingUpdateRequest {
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
