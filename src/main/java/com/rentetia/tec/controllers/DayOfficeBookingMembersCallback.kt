/*
 * Converts the result of a Retrofit call for a list of Member into a call on the given
 * ApiCallback. onFailure turns a thrown error into an ApiError. onResponse sends a 2xx body to
 * success. A 4xx or 5xx code goes to failure with an ApiError, read from the error body when
 * possible. Every other code goes to failure with a default ApiError. Each path first wraps the
 * outcome in a Result and then dispatches on that wrapper's type.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.request.Member
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DayOfficeBookingMembersCallback(private val callback:ApiCallback<List<Member>>) : Callback<List<Member>> {

    override fun onFailure(call: Call<List<Member>>, error: Throwable) {
        // UnknownHostException is what a failed host-name lookup raises, so it is reported as no
        // network connection; any other Throwable gets a plain ApiError().
        val apiError = if(error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        else {
            ApiError()
        }
        when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
            is Result.Success  ->  callback.success(wrapper.response.body() as List<Member>)
            is Result.Failure  ->  callback.failure(wrapper.error)
        }
    }

    override fun onResponse(call: Call<List<Member>>, response: Response<List<Member>>) {

        var apiError = ApiError()

        // isSuccessful means a code from 200 to 299; the body is cast straight to the member list
        // and passed on.
        if (response.isSuccessful) {
            val wrapper = Result.Success(call,response)
            callback.success(wrapper.response.body() as List<Member>)
        }
        else if (response.code() in 400..599) {
            // The status code is set before parsing because the catch blocks still hold this
            // object: a 502 whose body fails to parse reports statusCode 502.
            apiError.statusCode = response.code()
            val gson = Gson()
            // Use the server's error body if it parses; otherwise keep the status-code-only error
            try {
                // On a successful parse, the ApiError built from the body's JSON replaces the
                // object above, so the status code just set is not copied into it.
                apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
                    is Result.Success ->  callback.success(wrapper.response.body() as List<Member>)
                    is Result.Failure ->  callback.failure(wrapper.error)
                }
            } catch (er: IllegalStateException) {
                when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<Member>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: JsonSyntaxException) {
                when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<Member>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: NullPointerException) {
                when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as List<Member>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            }
        }
        else {
            // Codes outside 2xx and 400–599, such as a 3xx, end here with an ApiError whose status
            // code was never set.
            when(val wrapper: Result<List<Member>> =  Result.Failure(call,apiError)){
                is Result.Success -> callback.success(wrapper.response.body() as List<Member>)
                is Result.Failure -> callback.failure(wrapper.error)
            }
        }
    }

}
