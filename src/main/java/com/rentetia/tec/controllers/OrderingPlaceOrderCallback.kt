/*
 * Delivers the outcome of a Retrofit call typed OrderingPlaceOrderResponse to the matching
 * ApiCallback. onFailure covers transport errors and onResponse covers HTTP replies; both wrap the
 * outcome in a Result and branch on it to call success or failure. A 2xx reply passes its
 * deserialized body. Other replies become an ApiError, filled from the JSON error body when the
 * status is 400 to 599.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.OrderingPlaceOrderResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderingPlaceOrderCallback(private val callback: ApiCallback<OrderingPlaceOrderResponse>) : Callback<OrderingPlaceOrderResponse> {

    override fun onFailure(call: Call<OrderingPlaceOrderResponse>, error: Throwable) {

        // Only an unresolved host is classified, as NoNetworkConnection; other failures get a
        // default ApiError.
        var e = when (error) {
            is UnknownHostException -> {
                ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
            }
            else -> {
                ApiError()
            }
        }

        when (val result: Result<OrderingPlaceOrderResponse> = Result.Failure(call, e)) {
            is Result.Success -> {
                callback.success(result.response.body() as OrderingPlaceOrderResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<OrderingPlaceOrderResponse>, response: Response<OrderingPlaceOrderResponse>) {
        var result: Result<OrderingPlaceOrderResponse> = Result.Success(call, response)
        var e = ApiError()
        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {

                    // Recorded before parsing so a failed parse still reports the code; a
                    // successful parse swaps in a new ApiError holding only its JSON fields.
                    e.statusCode = response.code()
                    val gson = Gson()

                    try {
                        // Gson returns null for a missing or empty body, and the non-null e
                        // rejects it; that case, like malformed JSON, ends in one of the handlers
                        // below.
                        e = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, e)
                    } catch (exception: IllegalStateException) {
                        result = Result.Failure(call, e)
                    } catch (exception: JsonSyntaxException) {
                        result = Result.Failure(call, e)
                    } catch (exception: NullPointerException) {
                        result = Result.Failure(call, e)
                    }
                }
                else -> {
                    result = Result.Failure(call, e)
                }
            }
        }

        when (result) {
            is Result.Success -> {
                callback.success(result.response.body() as OrderingPlaceOrderResponse)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }


}
