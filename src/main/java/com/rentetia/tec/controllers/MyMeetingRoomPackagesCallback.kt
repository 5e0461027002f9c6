/*
 * Wraps a Retrofit callback for the meeting room package request and reports the outcome to an
 * ApiCallback of MeetingRoomPackageResponse. Network-level exceptions arrive in onFailure, and
 * HTTP replies arrive in onResponse. For 4xx and 5xx replies, the error body is decoded with Gson
 * into the ApiError handed to failure. Both methods route through a Result before calling the
 * callback.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.MeetingRoomPackageResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MyMeetingRoomPackagesCallback(private val callback : ApiCallback<MeetingRoomPackageResponse>) : Callback<MeetingRoomPackageResponse> {
    override fun onFailure(call: Call<MeetingRoomPackageResponse>, error: Throwable) {
        // The check is on the exception's type. A lost DNS lookup becomes NoNetworkConnection, and
        // everything else becomes a default ApiError.
        val result: Result<MeetingRoomPackageResponse> = when(error is UnknownHostException) {
            true -> Result.Failure(call, ApiError(ApiError.ERROR_CODE.NoNetworkConnection))
            else -> Result.Failure(call, ApiError())
        }

        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as MeetingRoomPackageResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<MeetingRoomPackageResponse>, response: Response<MeetingRoomPackageResponse>) {
        var error = ApiError()
        val result = when(response.isSuccessful) {
            true -> Result.Success(call, response)
            else -> when(response.code()) {
                in 400..599 -> {
                    // For a 500 reply, this stores 500 on the fallback error before the body is
                    // parsed.
                    error.statusCode = response.code()
                    var gson = Gson()
                    // An unreadable error body falls back to the bare error carrying only the status code
                    try {
                        // A missing or empty body makes Gson return null. Assigning that null to
                        // the non-null error fails Kotlin's null check with an exception, which
                        // one of the catches below handles.
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        Result.Failure(call, error)
                    } catch (exception: IllegalStateException) {
                        Result.Failure(call, error)
                    } catch (exception: JsonSyntaxException) {
                        Result.Failure(call, error)
                    } catch (exception: NullPointerException) {
                        Result.Failure(call, error)
                    }
                }
                else -> Result.Failure(call, error)
            }
        }

        // Both branches of the reply classification end here, so exactly one callback method runs
        // per response.
        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as MeetingRoomPackageResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }
}
