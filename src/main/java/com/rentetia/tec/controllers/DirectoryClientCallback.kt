/*
 * Adapts a Retrofit callback for a single Client to the app's ApiCallback, so callers receive
 * either a Client or an ApiError. onFailure handles thrown transport errors. onResponse splits on
 * the HTTP code: 2xx goes to success, 400–599 goes to failure with an error read from the body
 * where possible, and anything else goes to failure with a default error. Each outcome is placed
 * in a Result wrapper before the callback is invoked.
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

class DirectoryClientCallback (private val apiCallback: ApiCallback<Client>) : Callback<Client> {

    override fun onFailure(call: Call<Client>, error: Throwable) {
        // Only a host-name lookup failure maps to NoNetworkConnection; timeouts and other thrown
        // errors report ApiError() with its defaults.
        val apiError = if(error is UnknownHostException) {
            ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        }
        else {
            ApiError()
        }
        when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
            is Result.Success  ->  apiCallback.success(wrapper.response.body() as Client)
            is Result.Failure  ->  apiCallback.failure(wrapper.error)
        }
    }

    override fun onResponse(call: Call<Client>, response: Response<Client>) {

        var apiError = ApiError()

        if (response.isSuccessful) {
            val wrapper = Result.Success(call,response)
            apiCallback.success(wrapper.response.body() as Client)
        }
        else if (response.code() in 400..599) {
            apiError.statusCode = response.code()
            val gson = Gson()
            // Use the server's error body if it parses; otherwise keep the status-code-only error
            try {
                // string() reads and consumes the error body, so it is read only once, here. When
                // the read succeeds, the parsed object replaces the one that carries the status
                // code.
                apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
                    is Result.Success ->  apiCallback.success(wrapper.response.body() as Client)
                    is Result.Failure ->  apiCallback.failure(wrapper.error)
                }
            } catch (er: IllegalStateException) {
                // All three handlers report the ApiError holding only the status code, because the
                // assignment above never completed.
                when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
                    is Result.Success -> apiCallback.success(wrapper.response.body() as Client)
                    is Result.Failure -> apiCallback.failure(wrapper.error)
                }
            } catch (er: JsonSyntaxException) {
                when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
                    is Result.Success -> apiCallback.success(wrapper.response.body() as Client)
                    is Result.Failure -> apiCallback.failure(wrapper.error)
                }
            } catch (er: NullPointerException) {
                when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
                    is Result.Success -> apiCallback.success(wrapper.response.body() as Client)
                    is Result.Failure -> apiCallback.failure(wrapper.error)
                }
            }
        }
        else {
            // Reached for codes such as 1xx or 3xx; apiError is still the untouched default, with
            // no status code.
            when(val wrapper: Result<Client> =  Result.Failure(call,apiError)){
                is Result.Success -> apiCallback.success(wrapper.response.body() as Client)
                is Result.Failure -> apiCallback.failure(wrapper.error)
            }
        }
    }

}
