/*
 * Delivers the result of a Retrofit request for a Client to an ApiCallback as either a Client or
 * an ApiError. onFailure covers requests that never received an HTTP response and maps the
 * throwable to an error. onResponse covers received responses. Non-2xx statuses are converted to
 * an error from the status code and the JSON error body, and the method returns from that branch.
 * 2xx statuses continue to a final dispatch that calls success with the body.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClientEnqueueCallback(
    private val callback: ApiCallback<Client>
) : Callback<Client> {

    /**
     * Called when the request failed before any HTTP response existed, so only failure can be
     * reported.
     */
    override fun onFailure(call: Call<Client>, error: Throwable) {
        // UnknownHostException is the single case given a specific code, NoNetworkConnection.
        // Every other throwable yields a default ApiError.
        val apiError = if (error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        (Result.Failure(call, apiError) as Result<Client>)
            .let {
                when (it) {
                    is Result.Success -> callback.success(it.response.body()!!)
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }

    /**
     * Both 2xx and error statuses arrive here, so the code checks isSuccessful instead of relying
     * on Retrofit to separate them.
     */
    override fun onResponse(call: Call<Client>, response: Response<Client>) {
        // The fallback error, reported for unsuccessful codes outside 400..599 and whenever
        // parsing the error body throws one of the caught exceptions.
        var error = ApiError()
        // A 2xx response makes takeIf yield null and skips to the elvis branch. Any other status
        // enters the inline blocks, whose returns exit onResponse directly.
        response.takeIf { !it.isSuccessful }
            ?.let {
                run {
                        // For example, a 403 or a 500 takes this path, while a 301 falls into the
                        // else branch and reports the default error without a status code.
                        if (response.code() in 400..599) {
                            // Written first so that the error reported from a catch block keeps
                            // the HTTP code. After a successful parse, the parsed object is
                            // reported instead.
                            error.statusCode = response.code()
                            val gson = Gson()
                            try {
                                // The error body string is parsed into a new ApiError. Any of the
                                // three caught exceptions leaves the default error, with its
                                // status code, to be reported.
                                error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                                (Result.Failure(call, error) as Result<Client>)
                                    .also {
                                        when (it) {
                                            is Result.Success -> return callback.success(it.response.body()!!)
                                            is Result.Failure -> return callback.failure(it.error)
                                        }
                                    }
                            } catch(e: IllegalStateException) {
                                (Result.Failure(call, error) as Result<Client>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: JsonSyntaxException) {
                                (Result.Failure(call, error) as Result<Client>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                            catch (e: NullPointerException) {
                                (Result.Failure(call, error) as Result<Client>).also {
                                    when (it) {
                                        is Result.Success -> return callback.success(it.response.body()!!)
                                        is Result.Failure -> return callback.failure(it.error)
                                    }
                                }
                            }
                        } else {
                            (Result.Failure(call, error) as Result<Client>).also {
                                when (it) {
                                    is Result.Success -> return callback.success(it.response.body()!!)
                                    is Result.Failure -> return callback.failure(it.error)
                                }
                            }
                        }
                    }
            }
            ?: run {
                // Only 2xx responses get here, because all unsuccessful paths returned earlier.
                Result.Success(call, response) as Result<Client>
            }
            .let {
                when (it) {
                    is Result.Success -> {
                        // A successful response with no body, such as a 204, passes null to success.
                        callback.success(it.response.body())
                    }
                    is Result.Failure -> callback.failure(it.error)
                }
            }
    }
}
