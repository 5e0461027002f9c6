/*
 * Maps each outcome of the client-update call onto one success or failure call of the wrapped
 * ApiCallback. Network errors are reported from onFailure, which singles out only an unknown host,
 * as NoNetworkConnection. In onResponse, a 2xx reply yields its body text, and any other reply
 * yields an ApiError, taken from the JSON error body for codes 400..599.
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

/**
 * Handles the server's reply to a client update.
 * see [ApiController.updateClient]
 */
class UpdateClientCallback(private val callback: ApiCallback<String>) : Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        val apiError = (error as? UnknownHostException)?.let {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } ?: ApiError()
        val result: Result<String> = Result.Failure(call, apiError)
        when (result) {
            is Result.Success -> callback.success(result.response.body() as String)
            is Result.Failure -> callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var apiError = ApiError()
        val callResponse = if (!response.isSuccessful) {
            val statusCode = response.code()
            val result: Result<String> = if (statusCode in 400..599) {
                // The status code is stored before parsing so that, when the error body cannot be
                // read as an ApiError, the catch branches below still report which code failed; a
                // body that parses replaces this object entirely.
                apiError.statusCode = response.code()
                try {
                    val gson = Gson()
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    val parsedResult: Result<String> = Result.Failure(call, apiError)
                    when (parsedResult) {
                        is Result.Success -> callback.success(parsedResult.response.body() as String)
                        is Result.Failure -> callback.failure(parsedResult.error)
                    }
                    // Returning here ends the method, so the shared failure branch below runs only
                    // for unreadable error bodies and for unsuccessful codes outside 400..599.
                    return
                } catch (e: IllegalStateException) {
                    Result.Failure(call, apiError)
                } catch (e: JsonSyntaxException) {
                    Result.Failure(call, apiError)
                } catch (e: NullPointerException) {
                    Result.Failure(call, apiError)
                }
            } else {
                Result.Failure(call, apiError)
            }
            when (result) {
                is Result.Success -> result.response
                is Result.Failure -> {
                    callback.failure(result.error)
                    return
                }
            }
        } else {
            Result.Success(call, response).response
        }
        // A null body is reported as an empty string, so success is never called with null.
        callback.success(callResponse.body() ?: "")
    }
}
