/*
 * Adapts a Retrofit callback for a directory search response into the app's ApiCallback, so that
 * each outcome becomes either success with the response body or failure with an ApiError.
 * onFailure handles transport errors: an unknown host maps to the no-network error code, and
 * anything else maps to a default ApiError. onResponse splits on Retrofit's isSuccessful, which
 * means a 2xx status. A 2xx body goes to success, a 4xx or 5xx error body is parsed as ApiError
 * JSON, and other codes fail with a default ApiError.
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

class CompanyDirectoryByClientIdCallback(private val callback: ApiCallback<FacilityResponse<DirectorySearchClient>>): Callback<FacilityResponse<DirectorySearchClient>> {
    override fun onFailure(call: Call<FacilityResponse<DirectorySearchClient>>, error: Throwable) {
        // UnknownHostException is raised when the host name cannot be resolved, so it is reported
        // as no connection; timeouts and other IO errors get the plain ApiError.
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

        val result: Result<FacilityResponse<DirectorySearchClient>>

        if (!response.isSuccessful) {
            //On Error, return API error
            if (response.code() in 400..599) {
                // Set before parsing so that, if the error body cannot be read as JSON, the
                // fallback ApiError still carries the HTTP code; for example, a 502 with an HTML
                // body fails with statusCode 502.
                apiError.statusCode = response.code()
                val gson = Gson()
                try {
                    // errorBody().string() reads the body once. On a successful parse, the parsed
                    // object replaces the one holding statusCode, so all its fields come from the
                    // JSON body.
                    apiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    val errorResult: Result<FacilityResponse<DirectorySearchClient>> = Result.Failure(call, apiError)
                    if(errorResult is Result.Success) callback.success(errorResult.response.body() as FacilityResponse<DirectorySearchClient>)
                    else callback.failure((errorResult as Result.Failure).error)
                    return
                } catch (e: IllegalStateException) {
                    // Parse problems land here or in the two catches below, and each fails with
                    // the ApiError that holds only the status code set above.
                    val errorResult: Result<FacilityResponse<DirectorySearchClient>> = Result.Failure(call, apiError)
                    if(errorResult is Result.Success) callback.success(errorResult.response.body() as FacilityResponse<DirectorySearchClient>)
                    else callback.failure((errorResult as Result.Failure).error)
                    return
                } catch (e: JsonSyntaxException) {
                    val errorResult: Result<FacilityResponse<DirectorySearchClient>> = Result.Failure(call, apiError)
                    if(errorResult is Result.Success) callback.success(errorResult.response.body() as FacilityResponse<DirectorySearchClient>)
                    else callback.failure((errorResult as Result.Failure).error)
                    return
                } catch (e: NullPointerException){
                    val errorResult: Result<FacilityResponse<DirectorySearchClient>> = Result.Failure(call, apiError)
                    if(errorResult is Result.Success) callback.success(errorResult.response.body() as FacilityResponse<DirectorySearchClient>)
                    else callback.failure((errorResult as Result.Failure).error)
                    return
                }
            } else {
                //Other response codes fail with a default API error
                result = Result.Failure(call, apiError)
                // Reached for non-2xx codes outside 400..599, such as 304, which fail with an
                // ApiError whose fields keep their defaults.
                if(result is Result.Success) callback.success(result.response.body() as FacilityResponse<DirectorySearchClient>)
                else callback.failure((result as Result.Failure).error)
                return
            }
        } else {
            result = Result.Success(call, response)
        }

        // A successful response without a body passes null to success.
        if(result is Result.Success) callback.success(result.response.body())
        else callback.failure((result as Result.Failure).error)
    }
}
