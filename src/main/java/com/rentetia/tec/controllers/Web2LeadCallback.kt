/*
 * Connects a Retrofit String call to an ApiCallback<String> by turning the outcome into a Result
 * and dispatching on it. onFailure handles transport errors and onResponse handles HTTP replies,
 * treating only 2xx as success and passing the body on as a String. For other replies, the error
 * comes from the status and, for codes 400 to 599, from the JSON error body.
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

class Web2LeadCallback(private val callback: ApiCallback<String>) : Callback<String> {


    override fun onFailure(call: Call<String>, error: Throwable) {

        // An unknown host reports NoNetworkConnection; all other errors yield a default ApiError
        // without the Throwable's message.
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

                    // Set ahead of parsing because a successful parse replaces e with a new
                    // ApiError, so this status remains only when parsing throws.
                    e.statusCode = response.code()
                    val gson = Gson()

                    try {
                        e = gson.fromJson(
                            response.errorBody()?.string(),
                            ApiError::class.java
                        )
                        // Reached only when the body parses; a 400 whose body is plain text
                        // instead falls to a catch and reports the default ApiError with
                        // statusCode 400.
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

                    // Unsuccessful replies outside 400 to 599 end here with no status code on the
                    // error.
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
