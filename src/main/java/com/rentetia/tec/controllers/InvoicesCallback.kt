/*
 * Routes the result of a Retrofit request whose body is a FacilityResponse of Invoice to an
 * ApiCallback, as one success or one failure call. Network-level failures reach onFailure and are
 * classed by exception type. onResponse evaluates a when whose only normal result is the 2xx
 * Response, which the trailing also block forwards; error branches report through callback.failure
 * and return first. Error statuses 400–599 prefer the ApiError decoded from the error body and
 * fall back to one holding only the status code.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Invoice
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InvoicesCallback(private val callback: ApiCallback<FacilityResponse<Invoice>>) : Callback<FacilityResponse<Invoice>> {

    override fun onFailure(call: Call<FacilityResponse<Invoice>>, error: Throwable) {
        // UnknownHostException, typical with no network, becomes NoNetworkConnection; other
        // failures, such as a timeout, become a default ApiError.
        val errorResult: ApiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else {
            ApiError()
        }

        when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
            is Result.Success ->  callback.success(result.response.body() as FacilityResponse<Invoice>)
            is Result.Failure ->  callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<FacilityResponse<Invoice>>, response: Response<FacilityResponse<Invoice>>) {
        // Default error used by the branch for codes outside 400–599 and, once statusCode is set,
        // by the parse-failure handlers.
        var errorResult = ApiError()

        when {
            !response.isSuccessful -> when (response.code()) {
                in 400..599 -> {
                    // Recorded before parsing, so a 503 whose body cannot be decoded is still
                    // reported with statusCode 503.
                    errorResult.statusCode = response.code()
                    val json = Gson()
                    try {
                        // Replace the status-only error with the one the server sent, if it can be parsed
                        errorResult = json.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        // Here errorResult is the decoded body, a new object, so the status code
                        // written above is not part of it.
                        when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  callback.success(result.response.body() as FacilityResponse<Invoice>)
                            is Result.Failure ->  callback.failure(result.error)
                        }
                        return
                    } catch (exception: IllegalStateException) {
                        // Decoding failed or the body was absent; the status-only errorResult is
                        // reported.
                        when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: JsonSyntaxException) {
                        when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: NullPointerException) {
                        when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    }
                }
                else -> {
                    // Unsuccessful codes outside 400–599 report the default ApiError, with no
                    // status code set here.
                    when(val result: Result<FacilityResponse<Invoice>> = Result.Failure(call,errorResult)) {
                        is Result.Success ->  result.response
                        is Result.Failure ->  {
                            callback.failure(result.error)
                            return
                        }
                    }
                }
            }
            else -> Result.Success(call, response).response
        }.also {
            // Reached for 2xx only; the FacilityResponse body is handed over as is.
            callback.success(it.body() as FacilityResponse<Invoice>)
        }
    }
}
