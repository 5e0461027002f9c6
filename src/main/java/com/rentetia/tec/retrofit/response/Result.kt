package com.rentetia.tec.retrofit.response

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.model.ApiError
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response

/**
 * Sealed, so a when over Success and Failure is exhaustive. Both cases keep the originating Call.
 */
sealed class Result<T> {
    data class Success<T>(val call: Call<T>, override val response: Response<T>) : Result<T>()
    data class Failure<T>(val call: Call<T>, override val error: ApiError) : Result<T>()

    val isSuccess: Boolean
        get() = this is Success

    /** The answer when this is a Success, else null. */
    open val response: Response<T>?
        get() = null

    /** The error when this is a Failure, else null. */
    open val error: ApiError?
        get() = null

    companion object {
        /**
         * A 2xx answer is a Success. Any other code is a Failure: for 400..599 the server's error
         * body parsed as ApiError, or, when it can't be parsed, an ApiError holding just the status
         * code; for other codes a default ApiError.
         */
        fun <T> success(call: Call<T>, response: Response<T>): Result<T> {
            if (response.isSuccessful) {
                return Success(call, response)
            }
            var apiError = ApiError()
            if (response.code() in 400..599) {
                apiError.statusCode = response.code()
                try {
                    apiError = Gson().fromJson(response.errorBody()?.string(), ApiError::class.java)
                } catch (e: IllegalStateException) {
                } catch (e: JsonSyntaxException) {
                } catch (e: NullPointerException) {
                }
            }
            return Failure(call, apiError)
        }

        /** A host that can't be resolved means no network; any other throwable a default ApiError. */
        fun <T> failure(call: Call<T>, error: Throwable): Result<T> {
            val apiError = if (error is UnknownHostException) {
                ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
            } else {
                ApiError()
            }
            return Failure(call, apiError)
        }
    }
}
