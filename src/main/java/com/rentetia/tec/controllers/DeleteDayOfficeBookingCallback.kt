/*
 * Converts the result of a String Retrofit request into a success or failure call on the given
 * ApiCallback. Throwables passed to onFailure are wrapped as an ApiError, with the
 * NoNetworkConnection code only for UnknownHostException. For HTTP replies, a 2xx status sends the
 * body to success. A 4xx or 5xx status sends the server's parsed ApiError, or a code-only ApiError
 * if parsing fails, and any other status sends a blank ApiError.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.UnknownHostException

/**
 * Keeps no state beyond the listener, so each outcome depends only on the arguments Retrofit
 * passes in.
 */
class DeleteDayOfficeBookingCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        var apiError = ApiError()
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        val result: Result<String> = Result.Failure(call, apiError)

        if (result is Result.Success<String>) {
            callback.success(result.response.body()!!)
        } else {
            callback.failure((result as Result.Failure<String>).error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var result: Result<String>

        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {

            var apiError = ApiError()

            // The range check is inclusive, so 400 and 599 are both parsed while 600 or 304 are
            // not.
            if (response.code() in 400..599) {
                apiError.statusCode = response.code()
                val gson = Gson()

                try {
                    // Replacing apiError drops the status code set above unless the parsed object
                    // has its own; a null or unreadable body throws here or in fromJson and lands
                    // in a catch.
                    val adapter = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    apiError = adapter

                    result = Result.Failure(call, apiError)

                    if (result is Result.Success<String>) {
                        callback.success(result.response.body()!!)
                    } else {
                        callback.failure((result as Result.Failure<String>).error)
                    }
                    return

                } catch (exception: IllegalStateException) {


                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }

                } catch (exception: JsonSyntaxException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }

                } catch (npe: NullPointerException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }
                }

            } else {
                // Outside 400..599 no body is read, and the default ApiError is reported as is.
                result = Result.Failure(call, apiError)

                if (result !is Result.Success<String>) {
                    callback.failure((result as Result.Failure<String>).error)
                    return
                }

            }

            result = result as Result.Success<String>

        }

        // Reached only for 2xx replies; a reply without a body passes null here.
        callback.success(result.response.body())

    }

}
