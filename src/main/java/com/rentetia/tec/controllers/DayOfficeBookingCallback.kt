/*
 * Connects a Retrofit request for a FacilityResponse of DayOfficeBooking to the app's ApiCallback.
 * onFailure handles exceptions thrown during the call, and reports an unknown host as a missing
 * network connection. onResponse sends 2xx bodies to success. For 4xx and 5xx it tries to decode
 * an ApiError from the error body, and if that throws, it sends a default error stamped with the
 * status code. Other non-2xx codes fail with the default error alone.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the ApiCallback that receives either the day office booking body or an ApiError.
 */
class DayOfficeBookingCallback(private val callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) :
    Callback<FacilityResponse<DayOfficeBooking>> {

    /**
     * Retrofit callback method for failure API request.
     *
     * @param call retrofit call object to get request information.
     *
     * @param t throwable for exception of API calling.
     *
     */
    override fun onFailure(call: Call<FacilityResponse<DayOfficeBooking>>, t: Throwable) {
        var error: ApiError = ApiError()
        // Only UnknownHostException gets NoNetworkConnection; every other throwable keeps the
        // default ApiError().
        if (t is UnknownHostException)
            error = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        // The error is placed in a Result together with the call, and its error is passed to
        // failure.
        when (val result: Result<FacilityResponse<DayOfficeBooking>> = Result.Failure(call, error)) {
            is Result.Success -> callback.success(result.response.body()!!)
            is Result.Failure -> callback.failure(result.error)
        }
    }

    /**
     * Retrofit override method for API response.
     *
     * @param call retrofit call object to get request information.
     *
     * @param response retrofit Response object to get response information.
     *
     */
    override fun onResponse(call: Call<FacilityResponse<DayOfficeBooking>>, response: Response<FacilityResponse<DayOfficeBooking>>) {
        var error: ApiError = ApiError()
        // Retrofit treats 200 to 299 as successful; those responses skip the error handling and
        // reach success at the end.
        val responseHandles = if (response.isSuccessful) Result.Success(call, response).response
        else {
            when (response.code()) {
                in 400..599 -> {
                    // The code is set before parsing so the fallback error still carries it, for
                    // example statusCode 503 when the body is plain text.
                    error?.statusCode = response.code()
                    val gson = Gson()
                    var apiError: ApiError

                    try {
                        // Invalid JSON throws JsonSyntaxException. A null or empty error body
                        // makes fromJson return null, and the non-null apiError check then throws.
                        // In both cases the fallback below runs. The body is consumed by string()
                        // and cannot be read twice.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        error = apiError
                        when (val result: Result<FacilityResponse<DayOfficeBooking>> = Result.Failure(call, error)) {
                            is Result.Success -> callback.success(result.response.body()!!)
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // Without this return, success would also be called after failure.
                        return
                    } catch (e: IllegalStateException) {
                    } catch (e: JsonSyntaxException) {
                    } catch (e: NullPointerException) {
                    }
                    // Parsing failed here, so failure gets the default error with the status code
                    // set above.
                    when (val result: Result<FacilityResponse<DayOfficeBooking>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
                else -> {
                    // Any non-2xx code outside 400 to 599 fails with the default error and no
                    // status code.
                    when (val result: Result<FacilityResponse<DayOfficeBooking>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
            }
        }

        // Only 2xx responses reach this line; body() may be null, for example on a 204, and is
        // passed to success unchanged.
        callback.success(responseHandles.body())
    }
}
