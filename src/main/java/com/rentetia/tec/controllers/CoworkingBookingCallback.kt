/*
 * Relays the result of a coworking booking request, typed as FacilityResponse of CoworkingBooking,
 * from Retrofit to an ApiCallback. onFailure maps a thrown exception to an ApiError, using
 * NoNetworkConnection for an unknown host. onResponse delivers 2xx bodies to success. For error
 * codes it prefers the ApiError decoded from the server's error body, and otherwise uses a default
 * error carrying the status. Each non-2xx branch returns after calling failure, so success is
 * never called after failure.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the ApiCallback that gets the FacilityResponse body on success or an ApiError on failure.
 */
class CoworkingBookingCallback(private val callback: ApiCallback<FacilityResponse<CoworkingBooking>>) : Callback<FacilityResponse<CoworkingBooking>> {

    /**
     * Retrofit callback method for failure API request.
     *
     * @param call retrofit call object to get request information.
     *
     * @param t throwable for exception of API calling.
     *
     */
    override fun onFailure(call: Call<FacilityResponse<CoworkingBooking>>, t: Throwable) {
        // Default error for throwables the code does not single out, such as timeouts or dropped
        // connections.
        var error: ApiError = ApiError()
        // An unresolvable host name is treated as the device being offline and reported as
        // NoNetworkConnection.
        if (t is UnknownHostException)
            error = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        // The error is wrapped with the call in a Result, and its error reaches callback.failure.
        when (val result: Result<FacilityResponse<CoworkingBooking>> = Result.Failure(call, error)) {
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
    override fun onResponse(call: Call<FacilityResponse<CoworkingBooking>>, response: Response<FacilityResponse<CoworkingBooking>>) {
        var error: ApiError = ApiError()
        // isSuccessful covers codes 200 to 299; any other code enters the else block, which always
        // ends in failure and a return.
        val responseHandles = if (response.isSuccessful) Result.Success(call, response).response
        else {
            when (response.code()) {
                in 400..599 -> {
                    // This status survives only on the fallback path; a 500 with a non-JSON body,
                    // for example, reports statusCode 500.
                    error?.statusCode = response.code()
                    val gson = Gson()
                    var apiError: ApiError

                    try {
                        // Reading errorBody().string() drains the body, so it cannot be read
                        // again. A null or empty body makes fromJson return null, which trips the
                        // null check on apiError. Malformed JSON raises JsonSyntaxException. Both
                        // are caught below.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        error = apiError
                        when (val result: Result<FacilityResponse<CoworkingBooking>> = Result.Failure(call, error)) {
                            is Result.Success -> callback.success(result.response.body()!!)
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // Returning stops the method from reaching the success call after failure
                        // has been delivered.
                        return
                    } catch (e: IllegalStateException) {
                    } catch (e: JsonSyntaxException) {
                    } catch (e: NullPointerException) {
                    }
                    // Runs only after a parse exception; the default error holding the status code
                    // goes to failure.
                    when (val result: Result<FacilityResponse<CoworkingBooking>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
                else -> {
                    // Codes outside 2xx and outside 400 to 599, such as 1xx or 3xx, produce the
                    // default error without a status code.
                    when (val result: Result<FacilityResponse<CoworkingBooking>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
            }
        }
        // Only 2xx responses reach this point. A null body passes null to success.
        callback.success(responseHandles.body())
    }

}
