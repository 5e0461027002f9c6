package com.rentetia.tec.retrofit.response

/**
 * Answer to creating or changing a meeting-room booking.
 */
data class BookingResponse(
    val bookingId: Int,
    val finalPrice: Double,
    var status: String?
)
