/*
 * Adapts Retrofit's completion hooks for the ordering history request to an ApiCallback of
 * OrderingHistoryResponse. onFailure turns transport exceptions into an ApiError. onResponse
 * splits replies into success for 2xx, a Gson-parsed ApiError for 400 to 599, and a bare ApiError
 * for anything else. Each hook then dispatches its Result to success or failure on the wrapped
 * callback.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.OrderingHistoryResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class OrderingHistoryCallback(private val callback : ApiCallback<OrderingHistoryResponse>) : Callback<OrderingHistoryResponse> {
    override fun onFailure(call: Call<OrderingHistoryResponse>, error: Throwable) {
        // Only UnknownHostException is singled out. It gets NoNetworkConnection so callers can
        // tell an offline device apart from other transport errors.
        val result: Result<OrderingHistoryResponse> = when(error is UnknownHostException) {
            true -> Result.Failure(call, ApiError(ApiError.ERROR_CODE.NoNetworkConnection))
            else -> Result.Failure(call, ApiError())
        }

        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as OrderingHistoryResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<OrderingHistoryResponse>, response: Response<OrderingHistoryResponse>) {
        var error = ApiError()
        // isSuccessful is true for codes 200 to 299. A 401 falls into the parsing branch below,
        // and a 302 that reaches this point fails without a status code.
        val result = when(response.isSuccessful) {
            true -> Result.Success(call, response)
            else -> when(response.code()) {
                in 400..599 -> {
                    error.statusCode = response.code()
                    var gson = Gson()
                    // An unreadable error body falls back to the bare error carrying only the status code
                    try {
                        // On success, the parsed object replaces the earlier error, including the
                        // status code stored on it.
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
                // success is given the response body cast to OrderingHistoryResponse, not the
                // Response wrapper.
                callback.success(result.response.body() as OrderingHistoryResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

}
