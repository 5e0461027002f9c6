/*
 * Turns Retrofit's outcome for a call returning a list of OrderingStore into one call on the app's
 * ApiCallback. A transport error becomes an ApiError, with unresolved hosts marked as no network
 * connection. An HTTP reply is wrapped as Result.Success when Retrofit marks it successful, and
 * otherwise as Result.Failure built from the server's JSON error body where that body can be
 * parsed.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderingStoreCallback(private val callback: ApiCallback<List<OrderingStore>>) : Callback<List<OrderingStore>> {
    override fun onFailure(call: Call<List<OrderingStore>>, error: Throwable) {
        var apiError = ApiError()
        if (error is UnknownHostException) {
            apiError = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }

        val result: Result<List<OrderingStore>> = Result.Failure(call, apiError)
        when (result) {
            is Result.Success -> {
                val response = result.response.body() as List<OrderingStore>
                callback.success(response)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<List<OrderingStore>>, response: Response<List<OrderingStore>>) {
        var result: Result<List<OrderingStore>>
        // Retrofit's isSuccessful is true only for codes 200 to 299, so the else branch also
        // receives redirects and informational codes.
        if (response.isSuccessful) {
            result = Result.Success(call, response)
        } else {
            var apiError = ApiError()
            when (response.code()) {
                in 400..599 -> {
                    apiError.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // The error body is parsed as ApiError JSON; Gson reports malformed text
                        // with JsonSyntaxException or IllegalStateException, and both are caught
                        // below.
                        apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, apiError)
                        when (result) {
                            is Result.Success -> {
                                val resp = result.response.body() as List<OrderingStore>
                                callback.success(resp)
                            }
                            is Result.Failure -> callback.failure(result.error)
                        }
                        return
                    } catch (e: IllegalStateException) {
                        // When an exception is caught, apiError is still the default instance
                        // carrying the HTTP status code set above.
                        result = Result.Failure(call, apiError)
                    } catch (e: JsonSyntaxException) {
                        result = Result.Failure(call, apiError)
                    } catch (e: NullPointerException) {
                        result = Result.Failure(call, apiError)
                    }
                }
                else -> {
                    // A non-successful code outside 400 to 599, such as 304, produces a default
                    // ApiError with no status code.
                    result = Result.Failure(call, apiError)
                }

            }
        }

        when (result) {
            is Result.Success -> {
                val resp = result.response.body() as List<OrderingStore>
                callback.success(resp)
            }
            is Result.Failure -> callback.failure(result.error)
        }
    }
}
