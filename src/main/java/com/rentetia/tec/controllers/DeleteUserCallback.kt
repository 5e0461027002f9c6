package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import java.net.UnknownHostException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This is a callback to deal with response calling.
 *
 * @param callback to call different kind of response of the call of deleting a user
 */
internal class DeleteUserCallback(private val callback: com.rentetia.tec.interfaces.ApiCallback<String>) :
    Callback<String> {

    /**
     * Only an unresolved host counts as no network connection. Every other transport failure gets
     * a default error.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        var apiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else {
            ApiError()
        }
        callback.failure(apiError)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        var apiError = ApiError()
        if (!response.isSuccessful) {
            val responseCode: Int = response.code()
            // Any other non-success code, such as a redirect, fails with a default error that has
            // no status code.
            if (responseCode in 400..599) {
                // The status code is kept only if parsing below throws, because a parsed body
                // replaces this object.
                apiError.statusCode = response.code()
                val gson = Gson()
                try {
                    val errorBody: ResponseBody? = response.errorBody()
                    apiError = gson.fromJson(errorBody?.string(), ApiError::class.java)
                } catch (e: IllegalStateException) {
                    // unreadable error body: keep the error with the status code
                } catch (e: JsonSyntaxException) {
                    // unreadable error body: keep the error with the status code
                } catch (e: NullPointerException) {
                    // empty error body: keep the error with the status code
                }
            }
            callback.failure(apiError)
            return
        }
        callback.success(response.body())
    }
}
