/*
 * Forwards the outcome of a Retrofit String call to the wrapped ApiCallback, keeping no state of
 * its own. onFailure maps a transport error to an ApiError, and onResponse classifies the HTTP
 * reply; each then dispatches a Result to success or failure. A 2xx reply whose body is null is
 * delivered as an empty string rather than failing.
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

class StringCallback(private val apiCallback: ApiCallback<String>) : retrofit2.Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        // An unresolved host becomes NoNetworkConnection; every other Throwable becomes a default
        // ApiError.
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
                apiCallback.success(result.response.body() as String)
            }
            is Result.Failure -> {
                apiCallback.failure(result.error)
            }
        }
    }

    /** handling for retrofit response, success and error */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Starts as Success and is replaced only when the status is outside 200 to 299.
        var result: Result<String> = Result.Success(call, response)
        var e = ApiError()

        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {

                    // Survives only when the body can't be parsed: a 500 with an HTML page, for
                    // example, reports a default ApiError with statusCode 500.
                    e.statusCode = response.code()
                    val gson = Gson()

                    try {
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

                    // Covers unsuccessful codes such as 1xx or 3xx, which fail without a status
                    // code.
                    result = Result.Failure(call, e)
                }
            }
        }

        when (result) {
            is Result.Success -> {
                apiCallback.success(result.response.body() ?: "")
            }
            is Result.Failure -> {
                apiCallback.failure(result.error)
            }
        }
    }
}
