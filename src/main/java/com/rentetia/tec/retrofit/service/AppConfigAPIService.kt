/*
 * Retrofit endpoint that checks for an app update by platform and version, returning the reply as
 * a String.
 */
package com.rentetia.tec.retrofit.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface AppConfigAPIService {
    @GET("/appupdate/{Platform}/{AppVersion}")
    fun checkAppUpdate(@Path("Platform") platform: String, @Path("AppVersion") version: String): Call<String>
}
