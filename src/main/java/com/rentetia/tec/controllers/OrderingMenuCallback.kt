/*
 * Adapts Retrofit's callback for a call returning a list of Menu to the app's ApiCallback, so the
 * caller gets either the list through success or an ApiError through failure. Retrofit calls
 * onFailure for transport errors and onResponse for any HTTP reply. Both methods wrap the outcome
 * in a Result and then dispatch on it, and every path calls the callback exactly once.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Menu
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderingMenuCallback(private val callback: ApiCallback<List<Menu>>) : Callback<List<Menu>> {
    override fun onFailure(call: Call<List<Menu>>, error: Throwable) {
        var apiError = ApiError()
        // UnknownHostException means the host name could not be resolved, and it is reported as no
        // network connection; any other throwable keeps the default ApiError.
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }

        val result: Result<List<Menu>> = Result.Failure(call, apiError)
        when (result) {
            is Result.Success -> {
                val response = result.response.body() as List<Menu>
                callback.success(response)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<List<Menu>>, response: Response<List<Menu>>) {
        var result: Result<List<Menu>>
        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {
            var apiError = ApiError()
            when (response.code()) {
                in 400..599 -> {
                    // A 404, for example, sets statusCode to 404, but that value reaches the
                    // caller only if the parse below throws, because a parsed body replaces
                    // apiError.
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, apiError)
                        when (result) {
                            is Result.Success -> {
                                val resp = result.response.body() as List<Menu>
                                callback.success(resp)
                            }
                            is Result.Failure -> callback.failure(result.error)
                        }
                        // Returning here stops the shared dispatch at the end of the method from
                        // calling the callback a second time.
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

        // Successful replies and error replies whose body failed to parse both reach the callback
        // here.
        when (result) {
            is Result.Success -> {
                val resp = result.response.body() as List<Menu>
                callback.success(resp)
            }
            is Result.Failure -> callback.failure(result.error)
        }
    }
}
