/*
 * Turns the outcome of a Retrofit request for event spaces into one call on an ApiCallback,
 * storing the received list in TecDatabase before reporting success. onFailure handles requests
 * that got no HTTP reply. onResponse sorts replies by status: 2xx goes to the shared success step
 * at the end, 400–599 tries to read the server's error body as an ApiError, and other codes keep a
 * default ApiError. Error paths wrap their ApiError in Result.Failure, pass it to callback.failure
 * and return before the success step.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventSpaceListingCallback(private val callback: ApiCallback<List<EventSpace>>) : Callback<List<EventSpace>> {

    override fun onFailure(call: Call<List<EventSpace>>, error: Throwable) {
        // An unresolved host, as when the device is offline, maps to NoNetworkConnection; a
        // timeout or any other Throwable gets a default ApiError.
        val errorResult: ApiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else
            ApiError()

        when (val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)) {
            is Result.Success -> {
                val events = result.response.body() as List<EventSpace>
                TecDatabase.getInstance().saveEventSpaceList(events)
                callback.success(events)
            }
            is Result.Failure -> callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<List<EventSpace>>, response: Response<List<EventSpace>>) {
        var errorResult = ApiError()

        // Error branches leave through return, so the value of this when, and the also block after
        // it, are reached only with a 2xx Response.
        when {
            !response.isSuccessful -> {
                // isSuccessful spans 200–299, so a code reaching here outside 400–599, such as
                // 304, skips parsing and reports the default ApiError.
                when (response.code()) {
                    in 400..599 -> {
                        // Set before parsing so the handlers below still report the HTTP status,
                        // e.g. statusCode 500 for a 500 reply whose body is not JSON.
                        errorResult.statusCode = response.code()
                        val json = Gson()
                        try {
                            // Replace the status-only error with the one the server sent, if it can be parsed
                            errorResult = json.fromJson(response.errorBody()?.string(), ApiError::class.java)
                            // Reached only if Gson returned an ApiError; that new object replaces
                            // errorResult, so the statusCode set above is not carried over.
                            when (val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)) {
                                is Result.Success -> {
                                    val events = result.response.body() as List<EventSpace>
                                    TecDatabase.getInstance().saveEventSpaceList(events)
                                    callback.success(events)
                                }
                                is Result.Failure -> callback.failure(result.error)
                            }
                            return
                        } catch (exception: IllegalStateException) {
                            // A malformed or absent error body lands in one of these three
                            // handlers, which all report the status-only errorResult.
                            val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)
                            if (result !is Result.Success) {
                                callback.failure((result as Result.Failure).error)
                                return
                            }
                            result.response
                        } catch (exception: JsonSyntaxException) {
                            val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)
                            if (result !is Result.Success) {
                                callback.failure((result as Result.Failure).error)
                                return
                            }
                            result.response
                        } catch (exception: NullPointerException) {
                            val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)
                            if (result !is Result.Success) {
                                callback.failure((result as Result.Failure).error)
                                return
                            }
                            result.response
                        }
                    }
                    else -> {
                        val result: Result<List<EventSpace>> = Result.Failure(call, errorResult)
                        if (result !is Result.Success) {
                            callback.failure((result as Result.Failure).error)
                            return
                        }
                        result.response
                    }
                }
            }
            else -> Result.Success(call, response).response
        }.also {
            // This is reached only on success; a null body is taken as an empty list.
            val events = it.body() ?: emptyList()
            // Persisted before callback.success, so the stored list is already written when the
            // caller is notified.
            TecDatabase.getInstance().saveEventSpaceList(events)
            callback.success(events)
        }
    }

}
