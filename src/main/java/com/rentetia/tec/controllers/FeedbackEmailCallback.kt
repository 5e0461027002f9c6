/*
 * Converts the outcome of a Retrofit call returning String into a single call on an
 * ApiCallback<String>. A network failure or an unsuccessful HTTP response becomes an ApiError
 * passed to failure, and a 2xx response passes its body to success. Each outcome is first wrapped
 * in a Result and dispatched on its type. Every failure path returns at once, so the final success
 * call is reached only for 2xx responses.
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

class FeedbackEmailCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        // An UnknownHostException, as when DNS lookup fails offline, maps to the
        // NoNetworkConnection code; any other throwable maps to a default ApiError.
        val ex = if (error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection) else ApiError()
        when (val result: Result<String> = Result.Failure(call, ex)) {
            is Result.Success -> callback.success(result.response.body()!!)
            is Result.Failure -> callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var response = response
        var error = ApiError()
        if (!response.isSuccessful) {
            // Unsuccessful codes outside 400 to 599, for example a 304, skip body parsing and
            // report a default ApiError with no status code set.
            when (response.code()) {
                in 400..599 -> {
                    // Set before parsing so that the catch blocks still report the status code if
                    // parsing throws: a 503 whose body Gson cannot read reaches failure with
                    // statusCode 503.
                    error.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // A parsed body replaces the whole object, so the status code set above is
                        // not carried over and the reported error holds only what Gson read.
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        when (val result: Result<String> = Result.Failure(call, error)) {
                            is Result.Success -> {
                                callback.success(result.response.body()!!)
                                return
                            }
                            is Result.Failure -> {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (ex: IllegalStateException) {
                        // Unparseable error body: report the error carrying only the status code
                        when (val result: Result<String> = Result.Failure(call, error)) {
                            is Result.Success -> response = result.response
                            is Result.Failure -> {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (ex: JsonSyntaxException) {
                        // The throw happens before the assignment to error completes, so error is
                        // still the fallback holding the status code.
                        when (val result: Result<String> = Result.Failure(call, error)) {
                            is Result.Success -> response = result.response
                            is Result.Failure -> {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (ex: NullPointerException) {
                        when (val result: Result<String> = Result.Failure(call, error)) {
                            is Result.Success -> response = result.response
                            is Result.Failure -> {
                                callback.failure(result.error)
                                return
                            }
                        }
                    }

                }
                else -> when (val result: Result<String> = Result.Failure(call, error)) {
                    is Result.Success -> response = result.response
                    is Result.Failure -> {
                        callback.failure(result.error)
                        return
                    }
                }
            }
        } else {
            val success = Result.Success(call, response)
            response = success.response
        }
        callback.success(response.body())
    }
}
