/*
 * Bridges a Retrofit call for a list of EventCategory to an ApiCallback, reducing each outcome to
 * either a success with the list or a failure with an ApiError. onFailure covers errors thrown
 * before any response arrives. onResponse covers every HTTP reply and picks the branch by status
 * code. Client and server errors try to use the JSON error body the server sent and fall back to
 * an error that only records the code. Every branch routes through a Result wrapper.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventCategoriesCallback(private val callback: ApiCallback<List<EventCategory>>) : Callback<List<EventCategory>> {

    override fun onFailure(call: Call<List<EventCategory>>, error: Throwable) {
        // A DNS failure is the one thrown error given a specific code, NoNetworkConnection; all
        // others share the default ApiError.
        val apiError = if(error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        else {
            ApiError()
        }
        when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
            is Result.Success  ->  callback.success(wrapper.response.body() as List<EventCategory>)
            is Result.Failure  ->  callback.failure(wrapper.error)
        }
    }

    override fun onResponse(call: Call<List<EventCategory>>, response: Response<List<EventCategory>>) {
        var apiError = ApiError()

        if (response.isSuccessful) {
            val wrapper = Result.Success(call,response)
            // Any 200–299 reply delivers its body cast to the category list.
            callback.success(wrapper.response.body() as List<EventCategory>)
        }
        else if (response.code() in 400..599) {
            // The code is stored on the fallback error before parsing, so a failed parse still
            // tells the caller which status came back, e.g. 401.
            apiError.statusCode = response.code()
            val gson = Gson()
            // Use the server's error body if it parses; otherwise keep the status-code-only error
            try {
                // The error body is read through string(), which consumes it, and Gson maps it
                // onto a new ApiError that takes the place of the fallback.
                apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
                    is Result.Success ->  callback.success(wrapper.response.body() as List<EventCategory>)
                    is Result.Failure ->  callback.failure(wrapper.error)
                }
            } catch (er: IllegalStateException) {
                // Each catch reports the fallback error, which holds only the status code set
                // above.
                when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<EventCategory>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: JsonSyntaxException) {
                when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<EventCategory>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: NullPointerException) {
                when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<EventCategory>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            }
        }
        else {
            // Informational and redirect codes reach this branch and report an ApiError with no
            // status code.
            when(val wrapper: Result<List<EventCategory>> =  Result.Failure(call,apiError)){
                is Result.Success -> callback.success(wrapper.response.body() as List<EventCategory>)
                is Result.Failure -> callback.failure(wrapper.error)
            }
        }
    }

}
