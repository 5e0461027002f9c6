/*
 * Adapts a Retrofit request for industries to an ApiCallback, delivering either the list or an
 * ApiError; unlike the event-space callback, it stores nothing. onFailure covers requests with no
 * HTTP reply. onResponse lets 2xx fall through to the final success call and handles error
 * statuses itself. For 400–599 the server's error body is parsed into an ApiError, falling back to
 * one carrying just the status code; other unsuccessful codes report a default ApiError. Error
 * branches return right after callback.failure.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Industry
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IndustriesCallback(private val callback: ApiCallback<List<Industry>>) : Callback<List<Industry>> {

    override fun onFailure(call: Call<List<Industry>>, error: Throwable) {
        // For example, a failed DNS lookup yields NoNetworkConnection, whereas a socket timeout
        // yields a default ApiError.
        val errorResult: ApiError = if (error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        } else {
            ApiError()
        }

        when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
            is Result.Success ->  callback.success(result.response.body() as List<Industry>)
            is Result.Failure ->  callback.failure(result.error)
        }
    }

    override fun onResponse(call: Call<List<Industry>>, response: Response<List<Industry>>) {
        var errorResult = ApiError()

        when {
            // Only 200–299 count as successful, so a 302 reaching here takes the else branch below
            // with statusCode left unset by this method.
            !response.isSuccessful -> when (response.code()) {
                in 400..599 -> {
                    errorResult.statusCode = response.code()
                    val json = Gson()
                    try {
                        // Replace the status-only error with the one the server sent, if it can be parsed
                        errorResult = json.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        // Only reached when Gson returned an object; its statusCode comes from the
                        // body, not from the assignment above.
                        when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  callback.success(result.response.body() as List<Industry>)
                            is Result.Failure ->  callback.failure(result.error)
                        }
                        return
                    } catch (exception: IllegalStateException) {
                        // Parsing threw, so errorResult still holds the default ApiError with the
                        // HTTP status, e.g. 422 for a non-JSON body sent with status 422.
                        when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: JsonSyntaxException) {
                        when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    } catch (exception: NullPointerException) {
                        when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
                            is Result.Success ->  result.response
                            is Result.Failure ->  {
                                callback.failure(result.error)
                                return
                            }
                        }
                    }
                }
                else -> {
                    when(val result: Result<List<Industry>> = Result.Failure(call,errorResult)) {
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
            // Runs only for a 2xx reply; the body is cast and passed on as is, with no empty-list
            // default as in EventSpaceListingCallback.
            callback.success(it.body() as List<Industry>)
        }
    }
}
