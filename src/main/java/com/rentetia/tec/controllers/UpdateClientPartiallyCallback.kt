/*
 * Reports the reply to a partial client update to the wrapped ApiCallback, choosing success or
 * failure. Transport errors go through onFailure, with an ApiError that marks an unknown host as
 * NoNetworkConnection. HTTP replies go through onResponse: a 2xx reply passes its body to success.
 * A 4xx or 5xx reply is described by its parsed JSON error body, or by its status code alone if
 * the body cannot be parsed.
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
 * Handles the server's reply to a partial client update.
 * see [ApiController.updateClientPartially]
 */
class UpdateClientPartiallyCallback(private val callback: ApiCallback<String>) : Callback<String> {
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
                // If parsing fails, this status code is what failure receives, for example a 500
                // whose body is plain text rather than JSON.
                apiError.statusCode = response.code()
                try {
                    val gson = Gson()
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    val parsedResult: Result<String> = Result.Failure(call, apiError)
                    when (parsedResult) {
                        is Result.Success -> callback.success(parsedResult.response.body() as String)
                        is Result.Failure -> callback.failure(parsedResult.error)
                    }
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
            // This is reached for a 4xx or 5xx reply whose body could not be parsed, and for any
            // other unsuccessful code. Failure receives the ApiError, and the method returns
            // before the success call at the end.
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
        callback.success(callResponse.body() as String)
    }
}
