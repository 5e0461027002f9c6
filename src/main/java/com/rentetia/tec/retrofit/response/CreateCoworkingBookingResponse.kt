/*
 * Carries the identifier the server returns for a newly created coworking booking.
 */
package com.rentetia.tec.retrofit.response

data class CreateCoworkingBookingResponse(
    val coworkingBookingId: String
)
