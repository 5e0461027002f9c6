/*
 * Connects Retrofit's Callback for a call returning a list of UserProfile to the app's
 * ApiCallback. Transport failures and HTTP replies both become a Result: Success for 2xx replies,
 * and Failure carrying an ApiError otherwise. The Result is then dispatched to the callback. For
 * 4xx and 5xx replies the ApiError comes from the JSON error body when Gson can parse it, and
 * otherwise from a default instance that holds the status code.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserProfileCallback(private val callback: ApiCallback<List<UserProfile>>)  : Callback<List<UserProfile>> {
    
    override fun onFailure(call: Call<List<UserProfile>>, error: Throwable) {

        var apiError = ApiError()

        // An UnknownHostException, raised when the host name cannot be resolved, is reported as
        // NoNetworkConnection.
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }

        val result: Result<List<UserProfile>> = Result.Failure(call, apiError)
        when (result) {
            is Result.Success -> {
                val response = result.response.body() as List<UserProfile>
                callback.success(response)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<List<UserProfile>>, response: Response<List<UserProfile>>) {
        var result: Result<List<UserProfile>>
        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {
            var apiError = ApiError()
            // Codes 400 to 599 get a parsed error body; any other non-successful code falls to the
            // else branch.
            when (response.code()) {
                in 400..599 -> {
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // errorBody may be null, and the safe call then passes null into Gson
                        // instead of reading a body string.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, apiError)
                        when (result) {
                            is Result.Success -> {
                                val resp = result.response.body() as List<UserProfile>
                                callback.success(resp)
                            }
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // The callback has already been told of the failure, so returning avoids a
                        // second call from the dispatch at the end.
                        return
                    } catch (e: IllegalStateException) {
                        result = Result.Failure(call, apiError)
                    } catch (e: JsonSyntaxException) {
                        result = Result.Failure(call, apiError)
                    } catch (e: NullPointerException) {
                        result = Result.Failure(call, apiError)
                    }
                }
                else -> {
                    // For a code such as 304, the caller receives a default ApiError with no
                    // status code.
                    result = Result.Failure(call, apiError)
                }

            }
        }

        when (result) {
            is Result.Success -> {
                val resp = result.response.body() as List<UserProfile>
                callback.success(resp)
            }
            is Result.Failure -> callback.failure(result.error)
        }
    }
}
