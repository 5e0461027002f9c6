/*
 * Declares one Retrofit POST that sends a caller-built JSON object to the meeting-room order
 * endpoint. It returns the converted order response once, through a Single, when subscribed.
 */
package com.rentetia.tec.retrofit.service

import com.google.gson.JsonObject
import com.rentetia.tec.retrofit.response.MeetingRoomOrderResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface MytecOrderingAPIService {

    @POST("/api/v1/MeetingRoomOrder")
    fun makeMeetingRoomOrder(
            @Body requestBody: JsonObject
    ): Single<MeetingRoomOrderResponse>
}
