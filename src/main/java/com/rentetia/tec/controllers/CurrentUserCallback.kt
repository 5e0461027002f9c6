/*
 * Turns the Retrofit result of a current-user request into calls on an ApiCallback, and stores the
 * fetched user locally before reporting it. Network failures become an ApiError, flagged as no
 * connection for an unknown host. Non-2xx responses fail, with 4xx and 5xx error bodies parsed as
 * ApiError JSON when possible. A 2xx response with a user body is saved through the TecDatabase
 * singleton and then passed to success.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.User
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CurrentUserCallback(private val callback: ApiCallback<User>): Callback<User> {
    override fun onFailure(call: Call<User>, error: Throwable) {
        // Only a failed host lookup maps to NoNetworkConnection; timeouts and other errors use the
        // default ApiError.
        val apiError = if(error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        val result: Result<User> = Result.Failure(call, apiError)

        when(result){
            is Result.Success -> {
                val user = result.response.body() as User
                TecDatabase.getInstance().saveUser(user)
                callback.success(user)
            }
            else -> callback.failure((result as Result.Failure).error)
        }
    }

    override fun onResponse(call: Call<User>, response: Response<User>) {
        var apiError = ApiError()

        var result: Result<User>
        val userResponse: Response<User>

        if (!response.isSuccessful) {
            if (response.code() in 400..599) {
                // Kept on the fallback ApiError when parsing fails, so a 401 with an empty or
                // non-JSON body still fails with statusCode 401.
                apiError.statusCode = response.code()
                val gson = Gson()
                try {
                    // If the JSON parses, the resulting object replaces the one holding
                    // statusCode, so the status code is whatever the body contains.
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    result = Result.Failure(call, apiError)
                    if(result is Result.Success) {
                        val user = result.response.body() as User
                        TecDatabase.getInstance().saveUser(user)
                        callback.success(user)
                    }
                    else callback.failure((result as Result.Failure).error)
                    return
                } catch (e: IllegalStateException) {
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                } catch (e: JsonSyntaxException) {
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                } catch (e: NullPointerException){
                    result = Result.Failure(call, apiError)
                    if(result !is Result.Success) {
                        callback.failure((result as Result.Failure).error)
                        return
                    }
                }
            } else {
                // Non-2xx codes outside 400..599, for example 304, fail with a default ApiError
                // that carries no status code.
                result = Result.Failure(call, apiError)
                if(result !is Result.Success) {
                    callback.failure((result as Result.Failure).error)
                    return
                }
            }
            userResponse = (result as Result.Success).response
        } else {
            userResponse = Result.Success(call, response).response
        }

        // An empty 2xx body is null; it is reported as a failure with the HTTP code.
        val user = userResponse.body() ?: return callback.failure(ApiError().also { it.statusCode = userResponse.code() })
        TecDatabase.getInstance().saveUser(user)
        callback.success(user)
    }
}
