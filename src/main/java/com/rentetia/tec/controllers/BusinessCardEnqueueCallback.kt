/*
 * Turns the outcome of a Retrofit request for a BusinessCard into exactly one call on the wrapped
 * ApiCallback: success with the parsed body, or failure with an ApiError. Retrofit calls onFailure
 * when no HTTP response arrived and onResponse when one did. Each handler wraps the outcome in a
 * Result and switches on it. For a response outside the 2xx range, the error comes from the status
 * code and the JSON error body, and that branch returns from onResponse directly, so the final
 * dispatch only ever sees successful responses.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.BusinessCard
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BusinessCardEnqueueCallback (
    private val callback: ApiCallback<BusinessCard>
) : Callback<BusinessCard> {

    /**
     * Called when no HTTP response came back, for example when the host could not be resolved or
     * the connection failed; the Result built here is always a Failure.
     */
    override fun onFailure(call: Call<BusinessCard>, error: Throwable) {
        // Only an unresolvable host maps to NoNetworkConnection. Any other throwable gets a
        // default ApiError, and the throwable itself is not passed on.
        val apiError = if (error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        (Result.Failure(call, apiError) as Result<BusinessCard>)
            .let {
                when (it) {
                    is Result.Success -> callback.success(it.response.body()!!)
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }

    /**
     * Retrofit delivers 4xx and 5xx responses here as well as 2xx ones, so the status must be
     * checked before the body is trusted.
     */
    override fun onResponse(call: Call<BusinessCard>, response: Response<BusinessCard>) {
        // Default error that is reported unchanged when the status is unsuccessful but outside
        // 400..599, or when the error body cannot be parsed.
        var error = ApiError()
        // takeIf yields null for a 2xx response, which jumps to the elvis branch. Because let, run
        // and also are inline, every return inside this block leaves onResponse itself.
        response.takeIf { !it.isSuccessful }
            ?.let {
                run {
                        // Example: a 404 or a 503 takes this branch, while a 304 falls to the else
                        // branch and reports the default error with no status code.
                        if (response.code() in 400..599) {
                            // Set before parsing so that, if parsing throws, the reported failure
                            // still carries the HTTP code. A successful parse replaces this object
                            // entirely.
                            error.statusCode = response.code()
                            val gson = Gson()
                            try {
                                // The raw error body is read as a string and parsed into a new
                                // ApiError. If any of the three caught exceptions is thrown, the
                                // default error set above is reported instead.
                                error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                                (Result.Failure(call, error) as Result<BusinessCard>)
                                    .also {
                                        when (it) {
                                            is Result.Success -> return callback.success(it.response.body()!!)
                                            is Result.Failure -> return callback.failure(it.error)
                                        }
                                    }
                            } catch(e: IllegalStateException) {
                                (Result.Failure(call, error) as Result<BusinessCard>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: JsonSyntaxException) {
                                (Result.Failure(call, error) as Result<BusinessCard>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: NullPointerException) {
                                (Result.Failure(call, error) as Result<BusinessCard>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                        } else {
                            (Result.Failure(call, error) as Result<BusinessCard>).also {
                                when (it) {
                                    is Result.Success -> return callback.success(it.response.body()!!)
                                    is Result.Failure -> return callback.failure(it.error)
                                }
                            }
                        }
                    }
            }
            ?: run {
                // Reached only for 2xx responses, because every unsuccessful path has already
                // returned.
                Result.Success(call, response) as Result<BusinessCard>
            }
            .let {
                when (it) {
                    is Result.Success -> {
                        // A 2xx response with no body, such as a 204, passes null to success.
                        callback.success(it.response.body())
                    }
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }
}
