/*
 * Turns the Retrofit result of a token refresh into ApiCallback calls: success with the returned
 * authentication list, or failure with an ApiError. Unsuccessful HTTP codes are mapped in
 * onResponse, and transport errors in onFailure. On success the tokens go to UserController before
 * the listener is told, so code that reacts to success sees the updated token.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.AuthenticationModel
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RefreshTokenCallback(private val callback: ApiCallback<List<AuthenticationModel>>): Callback<List<AuthenticationModel>> {

    override fun onResponse(
        call: Call<List<AuthenticationModel>>,
        response: Response<List<AuthenticationModel>>
    ) {
        var error = ApiError()
        if (!response.isSuccessful) {
            when (response.code()) {
                in 400..599 -> {
                    // For codes 400 to 599 the status is recorded first, so the listener still
                    // gets it if the error body isn't valid JSON. For example, a 401 with an HTML
                    // body yields an ApiError whose statusCode is 401. Any other unsuccessful code
                    // gets a default ApiError.
                    error.statusCode = response.code()
                    val gson = Gson()
                    try {
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    } catch(e: IllegalStateException) {
                        callback.failure(error)
                        return
                    } catch(e: JsonSyntaxException) {
                        callback.failure(error)
                        return
                    } catch(e: NullPointerException) {
                        callback.failure(error)
                        return
                    }
                }
                else -> {
                    callback.failure(error)
                    return
                }
            }
            callback.failure(error)
            return
        } else {
            val list = response.body()!!
            UserController.getInstance().updateUserToken(list)
            callback.success(response.body()!!)
        }
    }

    override fun onFailure(call: Call<List<AuthenticationModel>>, t: Throwable) {
        var error = ApiError()
        // Only a failed host lookup is reported as no network connection.
        if (t is UnknownHostException) {
            error = ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        callback.failure(error)
    }
}
