/*
 * Turns the Retrofit outcome of a profile-photo upload into one call on an
 * ApiCallback<UploadPhotoResponse>. A transport error reaches onFailure, where an
 * UnknownHostException becomes the NoNetworkConnection error and anything else becomes a default
 * ApiError. An HTTP reply reaches onResponse: a 2xx reply passes its converted body to success,
 * and a 4xx or 5xx reply passes an ApiError to failure, parsed from the error body when possible.
 * Each path builds a Result before a shared when block picks the callback method.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.Result
import com.rentetia.tec.retrofit.response.UploadPhotoResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadProfilePhotoCallback (private val callback: ApiCallback<UploadPhotoResponse>) : Callback<UploadPhotoResponse> {
    override fun onFailure(call: Call<UploadPhotoResponse>, error: Throwable) {
        val apiError: ApiError = if(error is UnknownHostException){ApiError(ApiError.ERROR_CODE.NoNetworkConnection)} else ApiError()
        val result : Result<UploadPhotoResponse> = Result.Failure(call, apiError)

        when (result) {
            is Result.Success -> callback.success(result.response.body() as UploadPhotoResponse)
            is Result.Failure -> callback.failure(result.error)
        }

    }

    override fun onResponse(call: Call<UploadPhotoResponse>, response: Response<UploadPhotoResponse>) {
        // apiError is a var because a successfully parsed error body replaces this default
        // instance outright.
        var apiError = ApiError()
        val result: Result<UploadPhotoResponse> = if (!response.isSuccessful) {
            when {
                response.code() in 400..599 -> {
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // If parsing succeeds, the parsed object replaces the one that holds the
                        // status code, so statusCode then comes only from the JSON body, e.g. a
                        // 400 body without a statusCode field gives the JSON's value or the class
                        // default.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        Result.Failure(call, apiError)
                    } catch (e: IllegalStateException) {
                        //gson failed to parse error body
                        Result.Failure(call, apiError)
                    } catch (e: JsonSyntaxException) {
                        //failed to parse error body
                        Result.Failure(call, apiError)
                    } catch (e: NullPointerException) {
                        //failed to parse error body
                        Result.Failure(call, apiError)
                    }
                }
                else -> Result.Failure(call, apiError)
            }
        } else {
            // Only responses Retrofit treats as successful (codes 200 to 299) reach here, and the
            // body is cast to UploadPhotoResponse during dispatch below.
            Result.Success(call, response)
        }

        when (result) {
            is Result.Success -> callback.success(result.response.body() as UploadPhotoResponse)
            is Result.Failure -> callback.failure(result.error)
        }

    }
}
