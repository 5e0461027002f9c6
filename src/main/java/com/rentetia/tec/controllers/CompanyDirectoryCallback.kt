/*
 * Converts Retrofit results for a directory search into calls on the app's ApiCallback. Transport
 * failures become an ApiError, marked as no network when the host cannot be resolved. Responses
 * outside 2xx fail: codes 400 to 599 try to parse the error body as ApiError JSON, and other codes
 * use a default ApiError. A 2xx response is kept in successResponse, and its body, possibly null,
 * is passed to success at the end.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyDirectoryCallback(private val callback: ApiCallback<FacilityResponse<DirectorySearchClient>>): Callback<FacilityResponse<DirectorySearchClient>> {
    override fun onFailure(call: Call<FacilityResponse<DirectorySearchClient>>, error: Throwable) {
        // An UnknownHostException means the host name could not be resolved and is reported with
        // the NoNetworkConnection code; every other throwable gets a default ApiError.
        val apiError = if(error is UnknownHostException) ApiError(ApiError.ERROR_CODE.NoNetworkConnection)
        else ApiError()
        val result: Result<FacilityResponse<DirectorySearchClient>> = Result.Failure(call, apiError)

        if(result is Result.Success) callback.success(result.response.body() as FacilityResponse<DirectorySearchClient>)
        else callback.failure((result as Result.Failure).error)
    }

    override fun onResponse(
        call: Call<FacilityResponse<DirectorySearchClient>>,
        response: Response<FacilityResponse<DirectorySearchClient>>
    ) {
        var apiError = ApiError()

        var result: Result<FacilityResponse<DirectorySearchClient>>
        // Holds the Retrofit response whose body is delivered by the final success call.
        val successResponse: Response<FacilityResponse<DirectorySearchClient>>

        if (!response.isSuccessful) {
            //On Error, return API error
            if (response.code() in 400..599) {
                // Stored first so that the fallback ApiError in the catch blocks still reports the
                // HTTP code, for example 500 when the server returns a non-JSON error page.
                apiError.statusCode = response.code()
                val gson = Gson()
                try {
                    // A parsed ApiError replaces the one holding statusCode, so its fields,
                    // including any status code, come from the JSON body alone.
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    result = Result.Failure(call, apiError)
                    if(result is Result.Success) callback.success(result.response.body() as FacilityResponse<DirectorySearchClient>)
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
                //Other response codes fail with a default API error
                result = Result.Failure(call, apiError)
                // Codes outside 2xx and outside 400..599, such as 304, fail with a default
                // ApiError that has no status code.
                if(result !is Result.Success) {
                    callback.failure((result as Result.Failure).error)
                    return
                }
            }

            successResponse = (result as Result.Success).response
        } else {
            successResponse = Result.Success(call, response).response
        }

        // A 2xx response with no body, such as 204, passes null to success.
        callback.success(successResponse.body())
    }
}
