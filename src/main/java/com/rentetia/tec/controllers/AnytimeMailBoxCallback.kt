/*
 * Adapts Retrofit results for a list of AnytimeMailBoxResponse into calls on the app's
 * ApiCallback, so that each request ends in either success or failure. Transport errors arrive in
 * onFailure, where only an unknown-host error gets its own error code. onResponse passes 2xx
 * bodies to success. For 4xx and 5xx it first tries to read a server ApiError from the error body,
 * then falls back to a default error that carries the HTTP status.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.AnytimeMailBoxResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the caller's ApiCallback, which receives either the list from a 2xx body or an ApiError.
 */
class AnytimeMailBoxCallback(private val callback: ApiCallback<List<AnytimeMailBoxResponse>>) : Callback<List<AnytimeMailBoxResponse>> {

    /**
     * Retrofit callback method for failure API request.
     *
     * @param call retrofit call object to get request information.
     *
     * @param t throwable for exception of API calling.
     *
     */
    override fun onFailure(call: Call<List<AnytimeMailBoxResponse>>, t: Throwable) {
        // Any throwable other than UnknownHostException, such as a timeout, is reported with the
        // default ApiError().
        var error: ApiError = ApiError()
        // UnknownHostException means the host name could not be resolved, so it is reported as
        // NoNetworkConnection.
        if (t is UnknownHostException)
            error = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        when (val result: Result<List<AnytimeMailBoxResponse>> = Result.Failure(call, error)) {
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
    override fun onResponse(call: Call<List<AnytimeMailBoxResponse>>, response: Response<List<AnytimeMailBoxResponse>>) {
        var error: ApiError = ApiError()
        // Retrofit's isSuccessful is true for codes 200 to 299; only then does control fall
        // through to the success call at the end.
        val responseHandles = if (response.isSuccessful) Result.Success(call, response).response
        else {
            when (response.code()) {
                in 400..599 -> {
                    // The status is stored before parsing so that a failed parse still reports it;
                    // a 502 with an HTML body, for example, ends in failure with statusCode 502.
                    error?.statusCode = response.code()
                    val gson = Gson()
                    var apiError: ApiError

                    try {
                        // string() consumes the error body, so it can be read only once. Malformed
                        // JSON throws JsonSyntaxException. A missing or empty body makes fromJson
                        // return null, which fails Kotlin's null check on the non-null apiError
                        // and is caught below.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        error = apiError
                        when (val result: Result<List<AnytimeMailBoxResponse>> = Result.Failure(call, error)) {
                            is Result.Success -> callback.success(result.response.body()!!)
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // Returning here keeps control from reaching the success call at the end
                        // of the method.
                        return
                    } catch (e: IllegalStateException) {
                    } catch (e: JsonSyntaxException) {
                    } catch (e: NullPointerException) {
                    }
                    when (val result: Result<List<AnytimeMailBoxResponse>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
                else -> {
                    // Non-2xx codes outside 400 to 599, such as 304, get the default error with no
                    // status code set.
                    when (val result: Result<List<AnytimeMailBoxResponse>> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
            }
        }

        // body() can be null, for example on a 204, and that null is handed to success unchanged.
        callback.success(responseHandles.body())
    }

}
