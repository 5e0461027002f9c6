/*
 * Relays the Retrofit result of a token revocation to an ApiCallback of String. Unsuccessful HTTP
 * codes become an ApiError in onResponse, and transport errors become one in onFailure. Nothing is
 * stored on success, and the body is passed on.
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

class RevokeTokenCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var error = ApiError()
        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {
                    // The status code is kept in case the JSON error body can't be read. A parse
                    // failure reports this partly filled ApiError at once.
                    error.statusCode = response.code()
                    val gson = Gson()
                    try {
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
            // A successful response with no body reports an empty string.
            callback.success(response.body() ?: "")
        }
    }

    override fun onFailure(call: Call<String>, error: Throwable) {
        var err = ApiError()
        // Only an unknown host counts as no network connection, and any other throwable gives a
        // default ApiError.
        if (error is UnknownHostException) {
            err = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
            callback.failure(err)
        } else {
            callback.failure(err)
        }
    }

}
