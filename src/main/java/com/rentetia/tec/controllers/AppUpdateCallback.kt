/*
 * Turns the outcome of a Retrofit String call into a call on the wrapped ApiCallback. Retrofit
 * invokes onFailure for transport errors and onResponse for any HTTP reply, and each builds a
 * Result and dispatches it to success or failure. A 2xx reply hands over its body, with a null
 * body becoming an empty string, while other replies yield an ApiError.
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

class AppUpdateCallback(private val callback: ApiCallback<String>) : Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {

        // An unresolved host maps to NoNetworkConnection; any other Throwable gets a default
        // ApiError, and its details are dropped.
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

                    // Set first so the status survives when parsing fails; a parsed ApiError
                    // replaces e and carries only what its JSON holds.
                    e.statusCode = response.code()
                    val gson = Gson()

                    try {
                        e = gson.fromJson(
                            response.errorBody()?.string(),
                            ApiError::class.java
                        )
                        // A 404 whose body is plain text never reaches this line; a catch below
                        // reports the default ApiError with statusCode 404.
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
                    // Unsuccessful codes outside 400 to 599, such as 304, fail with a default
                    // ApiError that has no status set.
                    result = Result.Failure(call, e)
                }
            }
        }
        when (result) {
            is Result.Success -> {
                callback.success(result.response.body() ?: "")
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }
}
