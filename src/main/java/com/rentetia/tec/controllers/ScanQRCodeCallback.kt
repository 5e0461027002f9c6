/*
 * Relays the Retrofit result of a QR code scan request to an ApiCallback of String. Codes 400 to
 * 599 are reported with the error parsed from the JSON body, and other unsuccessful codes with a
 * default ApiError. In onFailure, an unknown host is reported as no network connection.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScanQRCodeCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var error = ApiError()
        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {
                    error.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // Malformed JSON makes this throw, and the catch reports the ApiError that
                        // holds only the status code. For example, a 503 with a plain-text body
                        // gives statusCode 503.
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    } catch (e: IllegalStateException) {
                        callback.failure(error)
                        return
                    } catch (e: JsonSyntaxException) {
                        callback.failure(error)
                        return
                    } catch (e: NullPointerException) {
                        callback.failure(error)
                        return
                    }
                }
                else -> {
                    callback.failure(error)
                    return
                }
            }
            callback.failure(error)
            return
        } else {
            // The body is passed on as is, so a successful response with no body may reach the
            // listener as null.
            callback.success(response.body())
        }
    }

    override fun onFailure(call: Call<String>, error: Throwable) {
        var err = ApiError()
        if (error is UnknownHostException) {
            err = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        callback.failure(err)
    }
}
