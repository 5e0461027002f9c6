/*
 * Retrofit endpoints for coworking sign-in and sign-out; each posts a caller-built JsonObject and
 * reads the reply as a String.
 */
package com.rentetia.tec.retrofit.service

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CoworkingAPIService {
    @POST("/api/v1/Signin")
    fun signIn(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/SignOut")
    fun signOut(@Body requestBody: JsonObject): Call<String>
}
