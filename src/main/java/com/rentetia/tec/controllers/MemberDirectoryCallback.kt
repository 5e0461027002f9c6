/*
 * Connects a Retrofit directory search call to the app's ApiCallback, so the caller receives
 * either a FacilityResponse of DirectorySearchProfile entries or an ApiError. Retrofit calls
 * onFailure when a request got no HTTP reply and onResponse for every reply, including error
 * codes. Each hook first builds a Result and then branches on it, calling either success or
 * failure on the wrapped callback. Error bodies of 4xx and 5xx replies are read as JSON into
 * ApiError with Gson.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MemberDirectoryCallback(private val callback : ApiCallback<FacilityResponse<DirectorySearchProfile>>) : Callback<FacilityResponse<DirectorySearchProfile>> {
    override fun onFailure(call: Call<FacilityResponse<DirectorySearchProfile>>, error: Throwable) {
        // Only a failed host name lookup is reported as NoNetworkConnection. Timeouts and every
        // other throwable get a default ApiError.
        val result: Result<FacilityResponse<DirectorySearchProfile>> = when(error is UnknownHostException) {
            true -> Result.Failure(call, ApiError(ApiError.ERROR_CODE.NoNetworkConnection))
            else -> Result.Failure(call, ApiError())
        }

        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as FacilityResponse<DirectorySearchProfile>)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }

    override fun onResponse(call: Call<FacilityResponse<DirectorySearchProfile>>, response: Response<FacilityResponse<DirectorySearchProfile>>) {
        var error = ApiError()
        // A 2xx reply counts as success. A 404 or 503 takes the 400..599 branch. Any other reply,
        // such as 304, fails with a bare ApiError whose status code was never set.
        val result = when(response.isSuccessful) {
            true -> Result.Success(call, response)
            else -> when(response.code()) {
                in 400..599 -> {
                    error.statusCode = response.code()
                    var gson = Gson()
                    // An unreadable error body falls back to the bare error carrying only the status code
                    try {
                        // A parsed body replaces the error object. The status code stored above is
                        // kept only when parsing fails. Otherwise the failure carries whatever the
                        // body's JSON supplies.
                        error = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        Result.Failure(call, error)
                    } catch (exception: IllegalStateException) {
                        Result.Failure(call, error)
                    } catch (exception: JsonSyntaxException) {
                        Result.Failure(call, error)
                    } catch (exception: NullPointerException) {
                        Result.Failure(call, error)
                    }
                }
                else -> Result.Failure(call, error)
            }
        }

        when(result) {
            is Result.Success -> {
                callback.success(result.response.body() as FacilityResponse<DirectorySearchProfile>)
            }
            is Result.Failure -> {
                callback.failure(result.error)
            }
        }
    }
}
