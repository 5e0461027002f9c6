/*
 * Relays the outcome of a Retrofit call that returns a FacilityResponse of Attendee to an
 * ApiCallback. A thrown error from the network layer becomes an ApiError, flagged as no connection
 * when the host could not be resolved. An HTTP response is sorted by its code: 2xx delivers the
 * body, 400–599 delivers an ApiError parsed from the error body or else one holding only the
 * status code, and other codes deliver a default ApiError. All branches build a Result wrapper and
 * dispatch on it.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Attendee
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventAttendeesInfoCallback(private val callback: ApiCallback<FacilityResponse<Attendee>>) : Callback<FacilityResponse<Attendee>> {

    override fun onFailure(call: Call<FacilityResponse<Attendee>>, error: Throwable) {
        // Name resolution failure is treated as being offline; any other Throwable becomes an
        // ApiError with no extra detail.
        val apiError = if(error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        else {
            ApiError()
        }
        // The wrapper is a Result.Failure, so dispatch lands in callback.failure with the error
        // built above.
        when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
            is Result.Success  ->  callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
            is Result.Failure  ->  callback.failure(wrapper.error)
        }
    }


    override fun onResponse(call: Call<FacilityResponse<Attendee>>, response: Response<FacilityResponse<Attendee>>) {
        var apiError = ApiError()

        if (response.isSuccessful) {
            val wrapper = Result.Success(call,response)
            // The body is cast to FacilityResponse<Attendee> and delivered as is.
            callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
        }
        else if (response.code() in 400..599) {
            // Recorded first so every fallback below reports it; for example, a 404 with an empty
            // or non-JSON body reaches failure with statusCode 404.
            apiError.statusCode = response.code()
            val gson = Gson()
            // Use the server's error body if it parses; otherwise keep the status-code-only error
            try {
                // Parsing replaces apiError entirely, so the reported fields, status code
                // included, come only from the server's JSON.
                apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
                    is Result.Success ->  callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
                    is Result.Failure ->  callback.failure(wrapper.error)
                }
            } catch (er: IllegalStateException) {
                when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: JsonSyntaxException) {
                // Text that is not valid JSON for ApiError, such as an HTML error page, lands
                // here.
                when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            } catch (er: NullPointerException) {
                when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
                    is Result.Success -> callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
                    is Result.Failure -> callback.failure(wrapper.error)
                }
            }
        }
        else {
            // Any code that is neither 2xx nor 400–599 falls through to the default ApiError
            // without a status code.
            when(val wrapper: Result<FacilityResponse<Attendee>> =  Result.Failure(call,apiError)){
                is Result.Success -> callback.success(wrapper.response.body() as FacilityResponse<Attendee>)
                is Result.Failure -> callback.failure(wrapper.error)
            }
        }
    }

}
