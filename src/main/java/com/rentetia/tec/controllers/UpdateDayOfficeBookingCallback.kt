/*
 * Adapts a Retrofit call that returns a String body to the app's ApiCallback, so each outcome ends
 * in one success(body) call or one failure(ApiError) call. onFailure handles transport errors and
 * maps an UnknownHostException to the NoNetworkConnection code. onResponse handles HTTP replies
 * and tries to parse the error body of 4xx and 5xx responses into an ApiError. Both methods first
 * build a Result and then dispatch on it in the same when block.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateDayOfficeBookingCallback(private val callback: ApiCallback<String>) :
    Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        // Only an unresolvable host gets its own code; any other throwable, such as a timeout,
        // yields a default ApiError.
        val apiError: ApiError = if(error is UnknownHostException){ApiError(ApiError.ERROR_CODE.NoNetworkConnection)} else ApiError()
        val result : Result<String> = Result.Failure(call, apiError)

        when (result) {
            is Result.Success -> callback.success(result.response.body() as String)
            is Result.Failure -> callback.failure(result.error)
        }

    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var apiError = ApiError()
        val result: Result<String> = if (!response.isSuccessful) {
            when {
                // A non-successful code outside this range, for example 304, falls to the else
                // branch with a default ApiError and no status code set.
                response.code() in 400..599 -> {
                    // The code is stored before parsing, so a 503 whose body is HTML still fails
                    // with statusCode 503 when one of the catches below runs.
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        Result.Failure(call, apiError)
                    } catch (e: IllegalStateException) {
                        //gson failed to parse error body
                        Result.Failure(call, apiError)
                    } catch (e: JsonSyntaxException) {
                        //failed to parse error body
                        Result.Failure(call, apiError)
                    } catch (e: NullPointerException) {
                        //failed to parse error body
                        Result.Failure(call, apiError)
                    }
                }
                else -> Result.Failure(call, apiError)
            }
        } else {
            Result.Success(call, response)
        }

        when (result) {
            is Result.Success -> callback.success(result.response.body() as String)
            is Result.Failure -> callback.failure(result.error)
        }

    }
}
