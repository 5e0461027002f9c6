/*
 * Turns Retrofit results for a single AnytimeMailBoxSSOResponse into ApiCallback calls. Network
 * exceptions from onFailure become an ApiError, with a dedicated code only for unresolved hosts.
 * In onResponse, a 2xx response delivers its body to success. A 4xx or 5xx response yields a
 * server ApiError parsed from the error body when that parse succeeds, and otherwise a default
 * ApiError holding the status code.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.AnytimeMailBoxSSOResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Forwards Retrofit outcomes for the SSO request to the ApiCallback passed in at construction.
 */
class AnytimeMailBoxSSOCallback(private val callback: ApiCallback<AnytimeMailBoxSSOResponse>) : Callback<AnytimeMailBoxSSOResponse> {

    /**
     * Retrofit callback method for failure API request.
     *
     * @param call retrofit call object to get request information.
     *
     * @param t throwable for exception of API calling.
     *
     */
    override fun onFailure(call: Call<AnytimeMailBoxSSOResponse>, t: Throwable) {
        // Starts from the default ApiError() and replaces it only for UnknownHostException, so
        // every other throwable reaches failure without a dedicated code.
        var error: ApiError = ApiError()
        if (t is UnknownHostException)
            error = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        when (val result: Result<AnytimeMailBoxSSOResponse> = Result.Failure(call, error)) {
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
    override fun onResponse(call: Call<AnytimeMailBoxSSOResponse>, response: Response<AnytimeMailBoxSSOResponse>) {
        var error: ApiError = ApiError()
        // For codes 200 to 299 the Response is kept and handed on to success at the end; every
        // other code is routed to failure inside the else block.
        val responseHandles = if (response.isSuccessful) Result.Success(call, response).response
        else {
            when (response.code()) {
                in 400..599 -> {
                    // A 404 with no readable error body, for example, still reaches failure with
                    // statusCode 404 because the code is set here first.
                    error?.statusCode = response.code()
                    val gson = Gson()
                    var apiError: ApiError

                    try {
                        // If the error body is null or empty, fromJson yields null and the null
                        // check on the non-null apiError throws. Invalid JSON throws
                        // JsonSyntaxException. Either way, control moves to the fallback after the
                        // catch blocks.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        // When parsing succeeds, the server's error object is what failure
                        // receives, not the default with the status code.
                        error = apiError
                        when (val result: Result<AnytimeMailBoxSSOResponse> = Result.Failure(call, error)) {
                            is Result.Success -> callback.success(result.response.body()!!)
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // Without this return, execution would continue to the success call below
                        // after failure was already reported.
                        return
                    } catch (e: IllegalStateException) {
                    } catch (e: JsonSyntaxException) {
                    } catch (e: NullPointerException) {
                    }
                    // Reached only when parsing threw; failure receives the default error with the
                    // status code.
                    when (val result: Result<AnytimeMailBoxSSOResponse> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
                else -> {
                    // Codes that are neither 2xx nor in 400 to 599 get the default error, with no
                    // status code attached.
                    when (val result: Result<AnytimeMailBoxSSOResponse> = Result.Failure(call, error)) {
                        is Result.Success -> result.response
                        is Result.Failure -> {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
            }
        }

        // Only 2xx responses get here, and a null body is passed on to success as null.
        callback.success(responseHandles.body())
    }

}
