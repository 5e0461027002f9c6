/*
 * Turns the outcome of a Retrofit request into one Result passed to the given function. Successful
 * responses pass through unchanged, while network errors and unsuccessful responses become
 * Result.Failure with an ApiError.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Passes the result of a Retrofit request to the given function */
class EnqueueCallback(
    private val result: (Result<Any>) -> Unit
) : Callback<Any> {

    override fun onFailure(call: Call<Any>, error: Throwable) {
        // An unresolved host is reported as NoNetworkConnection; any other throwable gets a
        // default ApiError.
        val apiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else {
            ApiError()
        }
        result(Result.Failure(call, apiError))
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        var apiError = ApiError()
        if (response.isSuccessful) {
            result(Result.Success(call, response))
            return
        }

        val responseCode = response.code()
        if (responseCode in 400..599) {
            // Set first so a 4xx or 5xx whose body cannot be parsed, for example 404 with plain
            // text, still fails with statusCode 404.
            apiError.statusCode = response.code()
            val gson = Gson()
            try {
                val errorBody = response.errorBody()
                // A parsed body replaces the whole error object, including the status code set
                // above.
                apiError = gson.fromJson(errorBody?.string(), ApiError::class.java)
                result(Result.Failure(call, apiError))
            } catch (e: IllegalStateException) {
                result(Result.Failure(call, apiError))
            } catch (e: JsonSyntaxException) {
                result(Result.Failure(call, apiError))
            } catch (e: NullPointerException) {
                result(Result.Failure(call, apiError))
            }
        } else {
            // Other unsuccessful codes, such as 3xx, fail with a default ApiError and no status
            // code.
            result(Result.Failure(call, apiError))
        }
    }
}
