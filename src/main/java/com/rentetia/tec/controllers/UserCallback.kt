/*
 * Bridges Retrofit's Callback for a call returning a single User to the app's ApiCallback.
 * onFailure maps a network exception to an ApiError, and onResponse either forwards the
 * deserialized User or builds an ApiError from the status code and the JSON error body. Each
 * outcome is first wrapped in a Result, then passed to apiCallback once.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.User
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserCallback(private val apiCallback: ApiCallback<User>) : Callback<User> {
    override fun onFailure(call: Call<User>, error: Throwable) {

        var apiError = ApiError()

        // Only an unresolved host is marked as NoNetworkConnection; other failures, such as
        // timeouts, produce a plain ApiError.
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }

        val result: Result<User> = Result.Failure(call, apiError)
        when (result) {
            is Result.Success -> {
                val response = result.response.body() as User
                apiCallback.success(response)
            }
            is Result.Failure -> {
                apiCallback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<User>, response: Response<User>) {
        var result: Result<User>
        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {
            var apiError = ApiError()
            when (response.code()) {
                in 400..599 -> {
                    // The code is stored before parsing, so a body that cannot be parsed still
                    // leaves the caller with the status, for example 500.
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // If the body is valid ApiError JSON, the parsed object replaces the
                        // instance that held the status code.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, apiError)
                        when (result) {
                            is Result.Success -> {
                                val resp = result.response.body() as User
                                apiCallback.success(resp)
                            }
                            is Result.Failure -> apiCallback.failure(result.error)
                        }
                        // This early return means the final dispatch below runs only for
                        // successful replies and for errors that fell into a catch or the else
                        // branch.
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
                    result = Result.Failure(call, apiError)
                }

            }
        }

        // On success the User body from Retrofit is passed on as the result.
        when (result) {
            is Result.Success -> {
                val resp = result.response.body() as User
                apiCallback.success(resp)
            }
            is Result.Failure -> apiCallback.failure(result.error)
        }
    }
}
