/*
 * Maps the outcome of a Retrofit call returning a FacilityResponse of User onto a single
 * ApiCallback call, without touching any storage. onFailure picks an ApiError from the exception
 * type. onResponse sends a 2xx body to success, a Gson-parsed error body to failure for 4xx and
 * 5xx, and a default ApiError for any other non-2xx code.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.ApiError.ERROR_CODE
import com.rentetia.tec.model.User
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Callback class to handle networking responses to get User information for multiple users based on a ClientId.
 *
 * The ApiCallback is used to report the result of the API call.
 */

internal class UsersByClientIdCallback(private val apiCallback: ApiCallback<FacilityResponse<User>>) : Callback<FacilityResponse<User>> {

    override fun onFailure(call: Call<FacilityResponse<User>>, error: Throwable) {

        // UnknownHostException, for example an unresolvable host while offline, becomes
        // NoNetworkConnection; other throwables get a default ApiError.
        val errorModel = when (error) {
            is UnknownHostException -> {
                ApiError(ERROR_CODE.NoNetworkConnection)
            }
            else -> {
                ApiError()
            }
        }

        val result: Result<FacilityResponse<User>> = Result.Failure(call, errorModel)
        if (result is Result.Success<FacilityResponse<User>>) {
            apiCallback.success(result.response.body()!!)
        } else {
            // The caller learns only the ApiError chosen above, not the original throwable.
            apiCallback.failure((result as Result.Failure<*>).error)
        }

    }

    override fun onResponse(call: Call<FacilityResponse<User>>, response: Response<FacilityResponse<User>>) {

        var result: Result<FacilityResponse<User>>? = null
        var errorModel = ApiError()
        // Only 2xx counts as successful, so a 3xx reply also lands here and reaches the else
        // branch.
        if (!response.isSuccessful) {
            when (response.code()) {
                // Http client or server errors.
                in 400..599 -> {
                    // Set before parsing so that a failed parse still reports the code, for
                    // example 500; a successful parse replaces errorModel, and this value with it.
                    errorModel.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // string() consumes the error body stream, which can be read only once.
                        errorModel = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<User>>) {
                            apiCallback.success(result.response.body()!!)
                        } else {
                            apiCallback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: IllegalStateException) {
                        // Parsing failed, so the ApiError holding only the status code is
                        // reported.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<User>>) {
                            apiCallback.success(result.response.body()!!)
                        } else {
                            apiCallback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: JsonSyntaxException) {
                        // Malformed JSON in the error body is reported the same way, with the
                        // status code alone.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<User>>) {
                            apiCallback.success(result.response.body()!!)
                        } else {
                            apiCallback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: NullPointerException) {
                        // A NullPointerException while parsing also falls back to the
                        // status-code-only ApiError.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<User>>) {
                            apiCallback.success(result.response.body()!!)
                        } else {
                            apiCallback.failure((result as Result.Failure<*>).error)
                        }
                    }

                }

                else -> {
                    // For codes outside 400..599 the caller gets a default ApiError with no status
                    // code.
                    result = Result.Failure(call, errorModel)
                    if (result is Result.Success<FacilityResponse<User>>) {
                        apiCallback.success(result.response.body()!!)
                    } else {
                        apiCallback.failure((result as Result.Failure<*>).error)
                    }
                }
            }
        } else {
            val successResult = Result.Success(call, response)
            // The !! requires every 2xx reply to carry a body; an empty one, such as a 204, throws
            // NullPointerException here instead of reaching the callback.
            apiCallback.success(successResult.response.body()!!)
        }
    }
}
