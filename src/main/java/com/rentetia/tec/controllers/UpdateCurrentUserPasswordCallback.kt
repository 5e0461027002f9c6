/*
 * Reports how a password change of the current user ended to the wrapped ApiCallback. Retrofit
 * calls onFailure when no reply arrived and onResponse for every HTTP reply. Both methods build an
 * ApiError for failures, hand it to callback.failure and then stop. The success path passes the
 * 2xx body text to callback.success. Error bodies of 4xx and 5xx replies are read with Gson, and
 * an unreadable one falls back to an ApiError that holds only the status code.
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
 * Handles the server's reply to a password change of the current user.
 * see [ApiController.updateCurrentUserPassword]
 */
class UpdateCurrentUserPasswordCallback(private val callback: ApiCallback<String>) : Callback<String> {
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
        // isSuccessful holds for codes 200..299, so a 201 also takes the success branch.
        val callResponse = if (!response.isSuccessful) {
            val statusCode = response.code()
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
                    // The parsed ApiError has already gone to failure, so returning keeps the
                    // shared failure branch below from running. That branch handles only
                    // unreadable bodies and codes outside 400..599.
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
