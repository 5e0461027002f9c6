/*
 * Adapts Retrofit's two callback methods to an ApiCallback carrying a String on success and an
 * ApiError on failure. When the call threw, onFailure reports a default ApiError, or one coded
 * NoNetworkConnection if the host lookup failed. When a reply arrived, onResponse forwards a 2xx
 * body. For a 4xx or 5xx reply it first tries to read the error body as ApiError JSON before
 * falling back to an ApiError holding just the status code.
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

class DeleteCoworkingBookingCallback(private val callback: ApiCallback<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        var apiError = ApiError()
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        val result: Result<String> = Result.Failure(call, apiError)

        // result was built as a Failure just above, so only the else branch can run.
        if (result is Result.Success<String>) {
            callback.success(result.response.body()!!)
        } else {
            callback.failure((result as Result.Failure<String>).error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var result: Result<String>

        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {

            var apiError = ApiError()

            // A non-2xx code outside this range, for instance 302, is reported with an ApiError
            // that has no status code set.
            if (response.code() in 400..599) {
                apiError.statusCode = response.code()
                val gson = Gson()

                try {
                    // The statusCode set above lives on the object this assignment replaces. A
                    // null error body produces a null here and fails that assignment, while
                    // malformed JSON throws inside fromJson; both end in a catch.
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


                    // Falls back to the ApiError carrying only statusCode, reports it and stops.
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

            result = result as Result.Success<String>

        }

        // body() may be null, as Retrofit returns for a 204 reply, and is passed on unchanged.
        callback.success(result.response.body())

    }

}
