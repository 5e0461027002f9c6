/*
 * Maps a Retrofit call for a CreateUserProfileResponse onto an ApiCallback, so the caller sees
 * either the decoded response object or an ApiError. onFailure covers calls that ended in a
 * Throwable, and treats an unknown host as no network connection. onResponse passes a 2xx body
 * straight on and reads a 4xx or 5xx error body as ApiError JSON. It falls back to an ApiError
 * holding only the status code when that body is absent or unreadable.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.CreateUserProfileResponse
import com.rentetia.tec.retrofit.response.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.UnknownHostException

class CreateUserProfileCallback(private val callback: ApiCallback<CreateUserProfileResponse>) : Callback<CreateUserProfileResponse> {

    override fun onFailure(call: Call<CreateUserProfileResponse>, error: Throwable) {
        var apiError = ApiError()
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        val result: Result<CreateUserProfileResponse> = Result.Failure(call, apiError)

        // result is always a Failure at this point, so the else branch delivers the error.
        if (result is Result.Success<CreateUserProfileResponse>) {
            callback.success(result.response.body()!!)
        } else {
            callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
        }
    }

    override fun onResponse(call: Call<CreateUserProfileResponse>, response: Response<CreateUserProfileResponse>) {
        var result: Result<CreateUserProfileResponse>

        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {

            var apiError = ApiError()

            // Only 4xx and 5xx bodies are parsed; other non-2xx codes, such as a 304, take the
            // else branch with a blank ApiError.
            if (response.code() in 400..599) {
                apiError.statusCode = response.code()
                val gson = Gson()

                try {
                    // string() consumes the error body, so it can be read only once; a null body
                    // makes fromJson return null, which is rejected when assigned to apiError.
                    val adapter = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    apiError = adapter

                    result = Result.Failure(call, apiError)

                    if (result is Result.Success<CreateUserProfileResponse>) {
                        callback.success(result.response.body()!!)
                    } else {
                        callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
                    }
                    return

                } catch (exception: IllegalStateException) {


                    // The error body was absent or not ApiError JSON, so the ApiError with only
                    // statusCode set, e.g. 422, is reported.
                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<CreateUserProfileResponse>) {
                        callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
                        return
                    }

                } catch (exception: JsonSyntaxException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<CreateUserProfileResponse>) {
                        callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
                        return
                    }

                } catch (npe: NullPointerException) {

                    result = Result.Failure(call, apiError)

                    if (result !is Result.Success<CreateUserProfileResponse>) {
                        callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
                        return
                    }
                }

            } else {
                result = Result.Failure(call, apiError)

                if (result !is Result.Success<CreateUserProfileResponse>) {
                    callback.failure((result as Result.Failure<CreateUserProfileResponse>).error)
                    return
                }

            }

            result = result as Result.Success<CreateUserProfileResponse>

        }

        // body() is whatever the converter decoded; Retrofit leaves it null for a 204 or 205
        // reply.
        callback.success(result.response.body())

    }

}
