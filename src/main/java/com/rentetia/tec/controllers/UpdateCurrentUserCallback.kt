/*
 * Passes the reply to an update of the current user on to the wrapped ApiCallback, as either the
 * body text or an ApiError. onFailure handles calls that got no HTTP reply, and it singles out
 * only an unknown host, as NoNetworkConnection. onResponse treats codes 200..299 as success. For
 * 400..599 it parses the JSON error body into an ApiError, and any other code fails with a default
 * ApiError. Every failure path returns straight after calling failure.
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
 * Handles the server's reply to an update of the current user.
 * see [ApiController.updateCurrentUser]
 */
class UpdateCurrentUserCallback(private val callback: ApiCallback<String>) : Callback<String> {
    /**
     * This runs when no HTTP reply arrived, for example after a refused connection or a timeout.
     * The exception itself is not passed on; only the ApiError built from it is.
     */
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
            // Example: a 401 has its error body parsed before it goes to failure, while an
            // unsuccessful 302 goes straight to failure with a default ApiError.
            val result: Result<String> = if (statusCode in 400..599) {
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
