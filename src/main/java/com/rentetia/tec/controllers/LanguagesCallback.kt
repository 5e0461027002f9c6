/*
 * Maps the completion of a Retrofit request for languages onto an ApiCallback, which receives
 * either the list or an ApiError. There are two entry points: onFailure for requests that produced
 * no HTTP reply, and onResponse for any reply. onResponse classifies by status: 2xx continues to
 * the success call at the end, 400–599 attempts to decode the error body, and other codes use a
 * default ApiError. The error paths wrap the ApiError in Result.Failure, report it and return, so
 * the final success call runs only after a 2xx.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Language
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LanguagesCallback(private val callback: ApiCallback<List<Language>>) : Callback<List<Language>> {

    override fun onFailure(call: Call<List<Language>>, error: Throwable) {
        // A failed DNS resolution, as when offline, is reported as NoNetworkConnection; any other
        // Throwable gives a default ApiError.
        val errorResult: ApiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else {
            ApiError()
        }

        when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
            is Result.Success ->  callback.success(result.response.body() as List<Language>)
            is Result.Failure ->  callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<List<Language>>, response: Response<List<Language>>) {
        var errorResult = ApiError()

        when {
            // Response.isSuccessful is true for 200–299 only, so codes under 400 or above 599 that
            // get here fall to the else branch.
            !response.isSuccessful -> when (response.code()) {
                in 400..599 -> {
                    // Written onto the default error so that a decode failure still reports the
                    // status, e.g. 401 for a non-JSON 401 body.
                    errorResult.statusCode = response.code()
                    val json = Gson()
                    try {
                        // Replace the status-only error with the one the server sent, if it can be parsed
                        errorResult = json.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        // Reached only when decoding returned an object; its statusCode comes from
                        // the body, not from the line above.
                        when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  callback.success(result.response.body() as List<Language>)
                            is Result.Failure ->  callback.failure(result.error)
                        }
                        return
                    } catch (exception: IllegalStateException) {
                        // Each handler reports errorResult as it stood before decoding: default
                        // fields plus the status code.
                        when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: JsonSyntaxException) {
                        when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: NullPointerException) {
                        when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    }
                }
                else -> {
                    when(val result: Result<List<Language>> = Result.Failure(call,errorResult)) {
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
            // Only a 2xx reply gets here; its body is cast to the list and passed to the caller
            // without being stored.
            callback.success(it.body() as List<Language>)
        }
    }
}
