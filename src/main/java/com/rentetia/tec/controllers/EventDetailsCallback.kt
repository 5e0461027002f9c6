/*
 * Maps the result of a Retrofit call for one Event onto an ApiCallback, so the caller sees either
 * the Event or an ApiError. onFailure handles exceptions from the transport. onResponse handles
 * replies by status code. Successful replies pass their body on. 4xx and 5xx replies produce an
 * ApiError, taken from the JSON error body if Gson can parse it, else carrying just the code. Any
 * other code yields a default ApiError. Each branch creates a Result and uses a when on its type
 * to choose the callback method.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventDetailsCallback(private val callback: ApiCallback<Event>) : Callback<Event> {

    override fun onFailure(call: Call<Event>, error: Throwable) {
        // An unresolvable host is reported as NoNetworkConnection; every other exception produces
        // ApiError() with no further detail.
        val apiError = if(error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        else {
            ApiError()
        }
        // Built as Result.Failure, so the when below takes its Failure branch and calls
        // callback.failure.
        val wrapper: Result<Event> =  Result.Failure(call,apiError)
        when(wrapper) {
            is Result.Success -> {
               callback.success(wrapper.response.body() as Event)
            }
            is Result.Failure -> {
                callback.failure(wrapper.error)
            }
        }


    }

    override fun onResponse(call: Call<Event>, response: Response<Event>) {
        var apiError = ApiError()

        if (response.isSuccessful) {
            val wrapper = Result.Success(call,response)
            // A 200–299 reply passes its body, cast to Event, to callback.success.
            callback.success(wrapper.response.body() as Event)
        }
        else if (response.code() in 400..599) {
            // The code is set on the fallback first; if the body cannot be parsed, the caller
            // still gets it, e.g. statusCode 500 for a server error page.
            apiError.statusCode = response.code()
            val gson = Gson()
            // Use the server's error body if it parses; otherwise keep the status-code-only error
            try {
                // The error body is consumed by string() and parsed into a fresh ApiError; on
                // success that object is reported instead of the fallback, without the code set
                // above.
                apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                val wrapper: Result<Event> =  Result.Failure(call,apiError)
                when(wrapper) {
                    is Result.Success -> {
                        callback.success(wrapper.response.body() as Event)
                    }
                    is Result.Failure -> {
                        callback.failure(wrapper.error)
                    }
                }

            } catch (er: IllegalStateException) {
                // Parsing did not complete, so apiError is still the fallback with only the status
                // code.
                val wrapper: Result<Event> =  Result.Failure(call,apiError)
                when(wrapper) {
                    is Result.Success -> {
                        callback.success(wrapper.response.body() as Event)
                    }
                    is Result.Failure -> {
                        callback.failure(wrapper.error)
                    }
                }
            } catch (er: JsonSyntaxException) {
                // Reached when the body is not well-formed JSON for ApiError; the fallback with
                // the status code is reported.
                val wrapper: Result<Event> =  Result.Failure(call,apiError)
                when(wrapper) {
                    is Result.Success -> {
                        callback.success(wrapper.response.body() as Event)
                    }
                    is Result.Failure -> {
                        callback.failure(wrapper.error)
                    }
                }
            } catch (er: NullPointerException) {
                // As with the other handlers, only the status code set before parsing reaches the
                // caller.
                val wrapper: Result<Event> =  Result.Failure(call,apiError)
                when(wrapper) {
                    is Result.Success -> {
                        callback.success(wrapper.response.body() as Event)
                    }
                    is Result.Failure -> {
                        callback.failure(wrapper.error)
                    }
                }
            }
        }
        else {
            // Codes outside 200–299 and 400–599, such as 3xx, report the default ApiError, whose
            // status code was never set.
            val wrapper: Result<Event> =  Result.Failure(call,apiError)
            when(wrapper) {
                is Result.Success -> {
                    callback.success(wrapper.response.body() as Event)
                }
                is Result.Failure -> {
                    callback.failure(wrapper.error)
                }
            }
        }
    }



}
