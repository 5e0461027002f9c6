/*
 * Bridges a Retrofit String call to an ApiCallback<String>: transport errors arrive in onFailure
 * and HTTP replies in onResponse, and both end by passing a Result to callback.success or
 * callback.failure. Success means a 2xx status, whose body is handed on as a String. Anything else
 * becomes an ApiError built from the status and, for 400 to 599, from the JSON error body.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response

class EmailInvitationCallback(private val callback: ApiCallback<String>) : retrofit2.Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        // UnknownHostException is the only error told apart, as NoNetworkConnection; timeouts and
        // all other errors share a default ApiError.
        var e = when (error) {
            is UnknownHostException -> {
                ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
            }
            else -> {
                ApiError()
            }
        }

        when (val result: Result<String> = Result.Failure(call, e)) {
            is Result.Success -> {
                callback.success(result.response.body() as String)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    /** handling for retrofit response, success and error */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        var result: Result<String> = Result.Success(call, response)
        var e = ApiError()

        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {
                    // Kept only if parsing throws, since a successfully parsed ApiError replaces e
                    // entirely.
                    e.statusCode = response.code()
                    val gson = Gson()

                    try {
                        // A null or empty error body makes Gson return null, which the non-null e
                        // refuses, so a catch below takes it.
                        e = gson.fromJson(
                            response.errorBody()?.string(),
                            ApiError::class.java
                        )
                        result = Result.Failure(call, e)
                    } catch (exception: IllegalStateException) {
                        // response.errorBody() may contain a different string body which parsing would throw Runtime exceptions
                        // not just JsonSyntaxException
                        result = Result.Failure(call, e)
                    } catch (exception: JsonSyntaxException) {
                        result = Result.Failure(call, e)
                    } catch (exception: NullPointerException) {
                        result = Result.Failure(call, e)
                    }
                }
                else -> {
                    // Reached for unsuccessful replies outside 400 to 599, such as a 3xx code,
                    // with the status left unset.
                    result = Result.Failure(call, e)
                }
            }
        }

        when (result) {
            is Result.Success -> {
                callback.success(result.response.body() as String)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }
}
