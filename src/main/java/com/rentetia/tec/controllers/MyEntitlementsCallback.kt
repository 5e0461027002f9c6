/*
 * Turns the outcome of an entitlements request into one call on an ApiCallback of
 * List<Entitlement>. onFailure covers requests that never received an HTTP reply, and onResponse
 * covers every reply. Both build a Result first and then branch on it, so this shared step is the
 * only place that calls success or failure.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MyEntitlementsCallback(private val callback : ApiCallback<List<Entitlement>>) : Callback<List<Entitlement>> {
    override fun onFailure(call: Call<List<Entitlement>>, error: Throwable) {
        // UnknownHostException, which Java raises when the server name cannot be resolved, maps to
        // the no-network code. Other throwables get a plain ApiError.
        val result: Result<List<Entitlement>> = when(error is UnknownHostException) {
            true -> Result.Failure(call, ApiError(ApiError.ERROR_CODE.NoNetworkConnection))
            else -> Result.Failure(call, ApiError())
        }

        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as List<Entitlement>)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<List<Entitlement>>, response: Response<List<Entitlement>>) {
        // Starts as an empty ApiError. This same object becomes the failure when the body cannot
        // be parsed, or when the code falls outside both handled ranges.
        var error = ApiError()
        val result = when(response.isSuccessful) {
            true -> Result.Success(call, response)
            else -> when(response.code()) {
                in 400..599 -> {
                    error.statusCode = response.code()
                    var gson = Gson()
                    // An unreadable error body falls back to the bare error carrying only the status code
                    try {
                        // string() reads the whole OkHttp error body and consumes it, so the body
                        // can be read only once in this method.
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        Result.Failure(call, error)
                    } catch (exception: IllegalStateException) {
                        Result.Failure(call, error)
                    } catch (exception: JsonSyntaxException) {
                        Result.Failure(call, error)
                    } catch (exception: NullPointerException) {
                        Result.Failure(call, error)
                    }
                }
                else -> Result.Failure(call, error)
            }
        }

        when(result) {
            is Result.Success -> {
                // The callback receives only the body, cast to List<Entitlement>. The Call and the
                // raw Response stay inside the Result.
                callback.success(result.response.body() as List<Entitlement>)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }
}
