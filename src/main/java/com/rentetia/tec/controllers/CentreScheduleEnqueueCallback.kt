/*
 * Adapts the outcome of a Retrofit request for a CentreScheduleResponse into one success or
 * failure call on an ApiCallback. When no response was received, onFailure builds an ApiError from
 * the kind of throwable. When a response came back, onResponse builds the error from the HTTP
 * status and the JSON error body for non-2xx codes and returns immediately. A 2xx response instead
 * passes to a final dispatch that hands the body to success. The only state is the callback passed
 * in through the constructor.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.CentreScheduleResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CentreScheduleEnqueueCallback (
    private val callback: ApiCallback<CentreScheduleResponse>
) : Callback<CentreScheduleResponse> {
    /**
     * Invoked only when there is no HTTP response, so the Result it builds is always a Failure.
     */
    override fun onFailure(call: Call<CentreScheduleResponse>, error: Throwable) {
        // A host that cannot be resolved is reported as NoNetworkConnection. Other errors, such as
        // timeouts, fall back to a default ApiError.
        val apiError = if (error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        (Result.Failure(call, apiError) as Result<CentreScheduleResponse>)
            .let {
                when (it) {
                    is Result.Success -> callback.success(it.response.body()!!)
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }

    /**
     * Retrofit routes both successful and error HTTP statuses here, so this method decides between
     * success and failure itself.
     */
    override fun onResponse(call: Call<CentreScheduleResponse>, response: Response<CentreScheduleResponse>) {
        // Starts as a default error and is reported as is for unsuccessful codes outside 400..599
        // or when the error body will not parse.
        var error = ApiError()

        // A 2xx response makes takeIf return null, so control goes straight to the elvis branch.
        // For other codes the inline blocks below return from onResponse before the elvis is
        // reached.
        response.takeIf { !it.isSuccessful }
            ?.let {
                run {
                        // Example: a 400 or a 502 enters here, while a 307 takes the else branch
                        // and reports the default error, whose statusCode was never set.
                        if (response.code() in 400..599) {
                            // Recorded before parsing so that the fallback error in the catch
                            // blocks still reports which HTTP code came back. A parsed body
                            // replaces the object and this assignment with it.
                            error.statusCode = response.code()
                            val gson = Gson()
                            try {
                                // The error body is read once as a string and mapped onto
                                // ApiError. If one of the three caught exceptions is thrown, the
                                // default error is kept.
                                error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                                (Result.Failure(call, error) as Result<CentreScheduleResponse>)
                                    .also {
                                        when (it) {
                                            is Result.Success -> return callback.success(it.response.body()!!)
                                            is Result.Failure -> return callback.failure(it.error)
                                        }
                                    }
                            } catch(e: IllegalStateException) {
                                (Result.Failure(call, error) as Result<CentreScheduleResponse>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: JsonSyntaxException) {
                                (Result.Failure(call, error) as Result<CentreScheduleResponse>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: NullPointerException) {
                                 (Result.Failure(call, error) as Result<CentreScheduleResponse>).also {
                                    when (it) {
                                         is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                        } else {
                            (Result.Failure(call, error) as Result<CentreScheduleResponse>).also {
                                when (it) {
                                    is Result.Success -> return callback.success(it.response.body()!!)
                                    is Result.Failure -> return callback.failure(it.error)
                                }
                            }
                        }
                    }
            }
            ?: run {
                // Only a successful response reaches this point, since the unsuccessful paths
                // above all return.
                Result.Success(call, response) as Result<CentreScheduleResponse>
            }
            .let {
                when (it) {
                    is Result.Success -> {
                        // A 2xx response without a body, such as a 204, passes null to success.
                        callback.success(it.response.body())
                    }
                    is Result.Failure -> {
                        callback.failure(it.error)
                    }
                }
            }
    }

}
