/*
 * Bridges the Retrofit call that verifies an email address to an ApiCallback<String>, reporting
 * either the String body or an ApiError. onFailure covers transport errors and singles out
 * UnknownHostException as NoNetworkConnection. onResponse covers HTTP replies and attempts to
 * parse an ApiError from the error body of 4xx and 5xx codes. Both methods build a Result and then
 * use the same when block to choose between success and failure.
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

class VerifyEmailAddressCallback (private val callback: ApiCallback<String>) : Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        val apiError: ApiError = if(error is UnknownHostException){ApiError(ApiError.ERROR_CODE.NoNetworkConnection)} else ApiError()
        val result : Result<String> = Result.Failure(call, apiError)

        when (result) {
            is Result.Success -> callback.success(result.response.body() as String)
            is Result.Failure -> callback.failure(result.error)
        }

    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var apiError = ApiError()
        // Success here means a 2xx code, so a 302 or 404 goes down this branch.
        val result: Result<String> = if (!response.isSuccessful) {
            when {
                response.code() in 400..599 -> {
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // errorBody() may be null, so the safe call hands Gson a null string; the
                        // catches below keep the ApiError that already holds the status code
                        // whenever parsing throws.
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

        // A Success result hands back the body cast to String, and a Failure result passes its
        // ApiError unchanged.
        when (result) {
            is Result.Success -> callback.success(result.response.body() as String)
            is Result.Failure -> callback.failure(result.error)
        }

    }
}
