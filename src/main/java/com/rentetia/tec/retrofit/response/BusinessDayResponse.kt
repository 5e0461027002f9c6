package com.rentetia.tec.retrofit.response

/**
 * One business day of a city: its date and the opening and closing times ("HH:mm:ss").
 */
data class BusinessDayResponse(
    val date: String,
    val openTime: String?,
    val closeTime: String?
)
