/*
 * Maps the Retrofit outcome of a day office booking details request onto an ApiCallback. Transport
 * failures become an ApiError, marked as no network when the host name cannot be resolved. Non-2xx
 * responses fail. For codes 400 to 599, the error body is read as ApiError JSON, and if parsing
 * throws, the code falls back to an ApiError that carries only the HTTP code. Any other code uses
 * a default ApiError. A 2xx response is kept in bookingResponse, and its body is passed to
 * success.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DayOfficeBookingDetailsCallback(private val callback: ApiCallback<DayOfficeBooking>): Callback<DayOfficeBooking> {
    override fun onFailure(call: Call<DayOfficeBooking>, error: Throwable) {
        // UnknownHostException signals a failed host name lookup and gets the NoNetworkConnection
        // code; any other throwable gets the default ApiError.
        val apiError = if(error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        val result: Result<DayOfficeBooking> = Result.Failure(call, apiError)

        if(result is Result.Success) callback.success(result.response.body() as DayOfficeBooking)
        else callback.failure((result as Result.Failure).error)
    }

    override fun onResponse(call: Call<DayOfficeBooking>, response: Response<DayOfficeBooking>) {
        var apiError = ApiError()

        var result: Result<DayOfficeBooking>
        val bookingResponse: Response<DayOfficeBooking>
        if (!response.isSuccessful) {
            if (response.code() in 400..599) {
                // Set before parsing so the catch blocks below still fail with the HTTP code; for
                // example, a 503 with a plain text body fails with statusCode 503.
                apiError.statusCode = response.code()
                val gson = Gson()
                try {
                    // The parsed object, when there is one, replaces the ApiError holding
                    // statusCode, so its fields come only from the error body JSON.
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    result = Result.Failure(call, apiError)
                    if(result is Result.Success) callback.success(result.response.body() as DayOfficeBooking)
                    else callback.failure((result as Result.Failure).error)
                    return
                } catch (e: IllegalStateException) {
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                } catch (e: JsonSyntaxException) {
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                } catch (e: NullPointerException){
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                }
            } else {
                // Codes such as 304 are neither 2xx nor in 400..599, so they fail with a default
                // ApiError.
                result = Result.Failure(call, apiError)
                if(result !is Result.Success) {
                    callback.failure((result as Result.Failure).error)
                    return
                }
            }
            bookingResponse = (result as Result.Success).response
        } else {
            bookingResponse = Result.Success(call, response).response
        }

        callback.success(bookingResponse.body() as DayOfficeBooking)
    }
}
