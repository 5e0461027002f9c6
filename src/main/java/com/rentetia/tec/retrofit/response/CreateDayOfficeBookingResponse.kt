/*
 * Gson maps the JSON field dayOfficeBookingId onto the new booking's id.
 */
package com.rentetia.tec.retrofit.response

import com.google.gson.annotations.SerializedName

data class CreateDayOfficeBookingResponse(
    @SerializedName("dayOfficeBookingId") val dayOfficeBookingId: String
)
