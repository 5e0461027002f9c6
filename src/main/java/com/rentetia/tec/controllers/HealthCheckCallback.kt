/*
 * Turns the outcome of a Retrofit call that yields a String into exactly one call on ApiCallback,
 * and logs request timing after a successful reply. Transport failures reach onFailure, which
 * picks an ApiError by exception type. HTTP replies reach onResponse: a 2xx body goes to success,
 * a 4xx or 5xx error body is parsed with Gson into an ApiError, and any other non-2xx code gets a
 * default ApiError. Each path wraps its outcome in a Result before reporting it. The timing log
 * compares the OkHttp send and receive times with the time elapsed since makeCallTimeStamp.
 */
package com.rentetia.tec.controllers

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.ApiError.ERROR_CODE
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * makeCallTimeStamp is subtracted from Date().time, so it is expected in epoch milliseconds.
 * controller only supplies the log tag through its class name. healthCheckCall only supplies the
 * URL printed in that log.
 */
internal class HealthCheckCallback(private val callback: ApiCallback<String>, private val makeCallTimeStamp: Long, private val controller: ApiController, private val healthCheckCall: Call<String>) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {

        // An UnknownHostException, for example a host name that cannot be resolved while the
        // device is offline, is reported as NoNetworkConnection; any other throwable, such as a
        // socket timeout, gets a default ApiError.
        val errorModel = when (error) {
            is UnknownHostException -> {
                ApiError(ERROR_CODE.NoNetworkConnection)
            }
            else -> {
                ApiError()
            }
        }

        val result: Result<String> = Result.Failure(call, errorModel)
        if (result is Result.Success<String>) {
            callback.success(result.response.body()!!).also {
                val sendTime = result.response.raw().sentRequestAtMillis()
                val receiveTime = result.response.raw().receivedResponseAtMillis()
                val difTime = receiveTime - sendTime

                val calculatedTime = Date().time - makeCallTimeStamp
                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
            }
        } else {
            // The caller receives the ApiError chosen above, carried through the Failure wrapper.
            callback.failure((result as Result.Failure<*>).error)
        }
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        // errorModel starts as a default ApiError and is what the catch blocks report when the
        // error body cannot be parsed.
        var result: Result<String>? = null
        var errorModel = ApiError()
        if (!response.isSuccessful) {

            // Retrofit counts only 2xx as successful, so 1xx and 3xx codes also arrive here; they
            // fall to the else branch, where, for example, a 304 is reported with the default
            // ApiError and no status code.
            when (response.code()) {

                // Http client or server errors.
                in 400..599 -> {
                    // The code is set before parsing so that the catch blocks still report it; a
                    // successful parse replaces errorModel with a new object, and this value is
                    // not carried over to it.
                    errorModel.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // string() consumes the OkHttp error body stream, which can be read only
                        // once; if anything here throws, errorModel keeps the object that holds
                        // only the status code.
                        errorModel = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<String>) {
                            callback.success(result.response.body()!!).also {
                                val sendTime = (result as Result.Success<String>).response.raw().sentRequestAtMillis()
                                val receiveTime = (result as Result.Success<String>).response.raw().receivedResponseAtMillis()
                                val difTime = receiveTime - sendTime

                                val calculatedTime = Date().time - makeCallTimeStamp
                                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
                            }
                        } else {
                            // Reports the ApiError parsed from the error body.
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: IllegalStateException) {
                        // Parsing did not produce an ApiError, so the object carrying only the
                        // status code set above is reported.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<String>) {
                            callback.success(result.response.body()!!).also {
                                val sendTime = (result as Result.Success<String>).response.raw().sentRequestAtMillis()
                                val receiveTime = (result as Result.Success<String>).response.raw().receivedResponseAtMillis()
                                val difTime = receiveTime - sendTime

                                val calculatedTime = Date().time - makeCallTimeStamp
                                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
                            }
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: JsonSyntaxException) {
                        // A body that is not JSON, such as an HTML error page on a 503, lands here
                        // and is reported with statusCode 503.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<String>) {
                            callback.success(result.response.body()!!).also {
                                val sendTime = (result as Result.Success<String>).response.raw().sentRequestAtMillis()
                                val receiveTime = (result as Result.Success<String>).response.raw().receivedResponseAtMillis()
                                val difTime = receiveTime - sendTime

                                val calculatedTime = Date().time - makeCallTimeStamp
                                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
                            }
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: NullPointerException) {
                        // A NullPointerException during parsing is handled the same way, so the
                        // status code still reaches the caller.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<String>) {
                            callback.success(result.response.body()!!).also {
                                val sendTime = (result as Result.Success<String>).response.raw().sentRequestAtMillis()
                                val receiveTime = (result as Result.Success<String>).response.raw().receivedResponseAtMillis()
                                val difTime = receiveTime - sendTime

                                val calculatedTime = Date().time - makeCallTimeStamp
                                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
                            }
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    }

                }

                else -> {
                    // Non-2xx codes outside 400..599 are reported with the untouched default
                    // ApiError.
                    result = Result.Failure(call, errorModel)
                    if (result is Result.Success<String>) {
                        callback.success(result.response.body()!!).also {
                            val sendTime = result.response.raw().sentRequestAtMillis()
                            val receiveTime = result.response.raw().receivedResponseAtMillis()
                            val difTime = receiveTime - sendTime

                            val calculatedTime = Date().time - makeCallTimeStamp
                            Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
                        }
                    } else {
                        callback.failure((result as Result.Failure<*>).error)
                    }
                }
            }
        } else {
            // Unlike the error paths, body() is passed on without a null check, so a 2xx reply
            // with no body reaches success as null.
            val successResult = Result.Success(call, response)
            // also runs after success returns, so the timing log is written only once the listener
            // has finished, and an exception thrown by the listener skips the log.
            callback.success(successResult.response.body()).also {
                val sendTime = successResult.response.raw().sentRequestAtMillis()
                val receiveTime = successResult.response.raw().receivedResponseAtMillis()
                // difTime is the OkHttp network round trip; for example, a request sent at 1000
                // and answered at 1250 gives 250 ms.
                val difTime = receiveTime - sendTime

                // calculatedTime also covers queuing and dispatch since makeCallTimeStamp; for
                // example, 900 against a current time of 1300 gives 400 ms, logged as "250 vs
                // 400".
                val calculatedTime = Date().time - makeCallTimeStamp
                Log.d(controller.javaClass.name, "responseTime: " + healthCheckCall.request().url().toString() + " -> " + difTime + " vs " + calculatedTime)
            }
        }
    }
}
