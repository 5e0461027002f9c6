/*
 * Reports the outcome of a String-returning Retrofit call to an ApiCallback. Throwables passed to
 * onFailure become an ApiError, marked as no network connection when the host could not be
 * resolved. HTTP errors from 400 to 599 are described by the server's ApiError JSON when it
 * parses, otherwise by an ApiError holding only the code. Other non-2xx codes give a blank
 * ApiError, and a 2xx reply always yields a non-null string.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.UnknownHostException

class DeleteBookingCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        var apiError = ApiError()
        // Any other Throwable, such as a timeout, leaves the default ApiError.
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        val result: Result<String> = Result.Failure(call, apiError)

        if (result is Result.Success<String>) {
            callback.success(result.response.body()!!)
        } else {
            callback.failure((result as Result.Failure<String>).error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var result: Result<String>

        // isSuccessful means a code from 200 to 299; such a reply skips all error handling.
        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {

            var apiError = ApiError()

            // Codes from 400 to 599 carry an error body worth reading; anything else that is
            // non-2xx falls to the else branch.
            if (response.code() in 400..599) {
                apiError.statusCode = response.code()
                val gson = Gson()

                try {
                    // A parse that succeeds replaces the status-code ApiError with the server's; a
                    // null body makes the assignment below fail and ends in a catch block.
                    val adapter = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    apiError = adapter

                    result = Result.Failure(call, apiError)

                    if (result is Result.Success<String>) {
                        callback.success(result.response.body()!!)
                    } else {
                        callback.failure((result as Result.Failure<String>).error)
                    }
                    return

                } catch (exception: IllegalStateException) {


                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }

                } catch (exception: JsonSyntaxException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }

                } catch (npe: NullPointerException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<String>) {
                        callback.failure((result as Result.Failure<String>).error)
                        return
                    }
                }

            } else {
                result = Result.Failure(call, apiError)

                if (result !is Result.Success<String>) {
                    callback.failure((result as Result.Failure<String>).error)
                    return
                }

            }

            // All failure paths have returned by now; the cast just types result as Success for
            // the lines below.
            result = result as Result.Success<String>

        }

        // Only 2xx responses reach here. body() is null when the response has none, and an empty
        // string is reported then.
        val responseBody = result.response.body()

        callback.success(responseBody ?: "")
    }

}
