/*
 * Turns the outcome of a Retrofit call whose body is a String into one call on the wrapped
 * ApiCallback: success with the body text, or failure with an ApiError. Transport errors arrive in
 * onFailure. Every HTTP reply arrives in onResponse, where codes 200..299 go to success and all
 * other codes go to failure. For 4xx and 5xx replies the error body is read as JSON into an
 * ApiError, falling back to one that holds just the status code. Each path returns right after it
 * notifies the callback.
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

class SendToVipManagerEmailCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        // An UnknownHostException, as when the host name cannot be resolved without a network,
        // maps to NoNetworkConnection; any other throwable, such as a timeout, gets a default
        // ApiError.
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
            // Example: a 404 has its error body parsed, while an unsuccessful 304 skips parsing
            // and is reported with a default ApiError that carries no status code.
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
        // A 2xx reply with a null body is passed to success as an empty string.
        callback.success(callResponse.body() ?: "")
    }
}
