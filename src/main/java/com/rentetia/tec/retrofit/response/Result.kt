package com.rentetia.tec.retrofit.response

import com.rentetia.tec.model.ApiError
import retrofit2.Call
import retrofit2.Response

/**
 * Sealed, so a when over Success and Failure is exhaustive. Both cases keep the originating Call.
 */
sealed class Result<T> {
    data class Success<T>(val call: Call<T>, val response: Response<T>) : Result<T>()
    data class Failure<T>(val call: Call<T>, val error: ApiError) : Result<T>()
}
