/*
 * Retrofit endpoint that fetches the event space list from a fixed JSON file path.
 */
package com.rentetia.tec.retrofit.service

import com.rentetia.tec.model.EventSpace

import retrofit2.Call
import retrofit2.http.GET

interface EventSpaceAPIService {
    @GET("/api/v1/eventspace/event-spaces.json")
    fun getEventSpacesList(): Call<List<EventSpace>>
}
