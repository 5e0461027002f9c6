/*
 * Forwards the result of a Retrofit request for a list of CentreGroup objects to an ApiCallback,
 * either as the list or as an ApiError. Transport failures arrive in onFailure and are mapped to
 * an error without any status code. HTTP responses arrive in onResponse. There, a non-2xx status
 * is turned into a failure inside an early-returning branch, and a 2xx status falls through to a
 * closing dispatch that calls success.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CentreGroupsEnqueueCallback (
    private val callback: ApiCallback<List<CentreGroup>>
) : Callback<List<CentreGroup>> {

    /**
     * Runs when the request produced no HTTP response at all, so the only possible outcome is a
     * failure.
     */
    override fun onFailure(call: Call<List<CentreGroup>>, error: Throwable) {
        // An UnknownHostException becomes NoNetworkConnection, and every other throwable becomes a
        // default ApiError with no detail taken from the exception.
        val apiError = if (error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        (Result.Failure(call, apiError) as Result<List<CentreGroup>>)
            .let {
                when (it) {
                    is Result.Success -> callback.success(it.response.body()!!)
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }

    /**
     * Every HTTP status lands here, including errors, so success depends on response.isSuccessful
     * rather than on which method Retrofit chose.
     */
    override fun onResponse(call: Call<List<CentreGroup>>, response: Response<List<CentreGroup>>) {
        // Kept as the fallback error for non-2xx codes outside 400..599 and for error bodies that
        // fail to parse.
        var error = ApiError()
        // For a 2xx response, takeIf returns null and the elvis branch builds a Success. Otherwise
        // the inline let and run blocks below end with a return from onResponse.
        response.takeIf { !it.isSuccessful }
            ?.let {
                run {
                        // A 401 or a 500 is handled here, for example. A 302 goes to the else
                        // branch and yields the default error without a status code.
                        if (response.code() in 400..599) {
                            // The status code is stored first, so it survives when one of the
                            // catch blocks reports this object. A parsed body overwrites the whole
                            // error, code included.
                            error.statusCode = response.code()
                            val gson = Gson()
                            try {
                                // The error body is consumed as text and deserialised with a new
                                // Gson instance. A failure raising one of the caught exceptions
                                // keeps the default error.
                                error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                                (Result.Failure(call, error) as Result<List<CentreGroup>>)
                                    .also {
                                        when (it) {
                                            is Result.Success -> return callback.success(it.response.body()!!)
                                            is Result.Failure -> return callback.failure(it.error)
                                        }
                                    }
                            } catch(e: IllegalStateException) {
                                (Result.Failure(call, error) as Result<List<CentreGroup>>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: JsonSyntaxException) {
                                (Result.Failure(call, error) as Result<List<CentreGroup>>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: NullPointerException) {
                                (Result.Failure(call, error) as Result<List<CentreGroup>>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                        } else {
                            (Result.Failure(call, error) as Result<List<CentreGroup>>).also {
                                when (it) {
                                    is Result.Success -> return callback.success(it.response.body()!!)
                                    is Result.Failure -> return callback.failure(it.error)
                                }
                            }
                        }
                    }
            }
            ?: run {
                // This path is taken only when the response was successful.
                Result.Success(call, response) as Result<List<CentreGroup>>
            }
            .let {
                when (it) {
                    is Result.Success -> {
                        // A 2xx response with an empty body passes null to success here.
                        callback.success(it.response.body())
                    }
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }
}
