/*
 * Reports the outcome of a Retrofit call returning a FacilityResponse of EventReservation items to
 * an ApiCallback. On a 2xx reply it first hands the received reservations to the TecDatabase
 * singleton, then notifies the caller. onFailure turns a transport failure into an ApiError chosen
 * by exception type. onResponse parses 4xx and 5xx error bodies with Gson and gives other non-2xx
 * codes a default ApiError. No save call is made on any error path.
 */
package com.rentetia.tec.controllers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.ApiError.ERROR_CODE
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.Result
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The wrapped callback receives either the whole FacilityResponse or an ApiError; the copied
 * reservation list is only passed to the database.
 */
internal class UserRegisteredEventCallback(private val callback: ApiCallback<FacilityResponse<EventReservation>>) : Callback<FacilityResponse<EventReservation>> {

    override fun onFailure(call: Call<FacilityResponse<EventReservation>>, error: Throwable) {

        // A DNS lookup failure (UnknownHostException) maps to NoNetworkConnection; every other
        // throwable, for example a socket timeout, becomes a default ApiError.
        val errorModel = when (error) {
            is UnknownHostException -> {
                ApiError(ERROR_CODE.NoNetworkConnection)
            }
            else -> {
                ApiError()
            }
        }

        val result: Result<FacilityResponse<EventReservation>> = Result.Failure(call, errorModel)
        if (result is Result.Success<FacilityResponse<EventReservation>>) {
            val eventList = ArrayList<EventReservation>()
            result.response.body()!!.items.forEach {
                eventList.add(it)
            }
            TecDatabase.getInstance().saveEventReservationList(eventList)
            callback.success(result.response.body()!!)
        } else {
            // The chosen ApiError reaches the caller and no save call is made, so a lost
            // connection does not pass an empty list to the database.
            callback.failure((result as Result.Failure<*>).error)
        }
    }

    override fun onResponse(call: Call<FacilityResponse<EventReservation>>, response: Response<FacilityResponse<EventReservation>>) {

        var result: Result<FacilityResponse<EventReservation>>? = null
        // errorModel is what the catch blocks report; it is replaced only when the error body
        // parses.
        var errorModel = ApiError()
        if (!response.isSuccessful) {

            // isSuccessful covers only 2xx, so 1xx and 3xx codes also reach this when and fall to
            // its else branch.
            when (response.code()) {

                // Http client or server errors.
                in 400..599 -> {
                    // Setting statusCode first means a body that fails to parse still reports, for
                    // example, 404; a parsed body replaces the whole object, this value included.
                    errorModel.statusCode = response.code()
                    val gson = Gson()
                    try {
                        // string() drains the error body, which OkHttp lets a caller read only
                        // once.
                        errorModel = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<EventReservation>>) {
                            val eventList = ArrayList<EventReservation>()
                            result.response.body()!!.items.forEach {
                                eventList.add(it)
                            }
                            TecDatabase.getInstance().saveEventReservationList(eventList)
                            callback.success(result.response.body()!!)
                        } else {
                            // The parsed ApiError goes to the caller without any database call.
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: IllegalStateException) {
                        // Parsing did not produce an ApiError, so the object holding only the
                        // status code is reported.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<EventReservation>>) {
                            val eventList = ArrayList<EventReservation>()
                            result.response.body()!!.items.forEach {
                                eventList.add(it)
                            }
                            TecDatabase.getInstance().saveEventReservationList(eventList)
                            callback.success(result.response.body()!!)
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: JsonSyntaxException) {
                        // Non-JSON error bodies end here with the same status-code-only ApiError.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<EventReservation>>) {
                            val eventList = ArrayList<EventReservation>()
                            result.response.body()!!.items.forEach {
                                eventList.add(it)
                            }
                            TecDatabase.getInstance().saveEventReservationList(eventList)
                            callback.success(result.response.body()!!)
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    } catch (e: NullPointerException) {
                        // A NullPointerException while parsing is handled like the other parse
                        // failures.
                        result = Result.Failure(call, errorModel)
                        if (result is Result.Success<FacilityResponse<EventReservation>>) {
                            val eventList = ArrayList<EventReservation>()
                            result.response.body()!!.items.forEach {
                                eventList.add(it)
                            }
                            TecDatabase.getInstance().saveEventReservationList(eventList)
                            callback.success(result.response.body()!!)
                        } else {
                            callback.failure((result as Result.Failure<*>).error)
                        }
                    }
                }

                else -> {
                    // Codes outside 400..599 report the default ApiError with no status code.
                    result = Result.Failure(call, errorModel)
                    if (result is Result.Success<FacilityResponse<EventReservation>>) {
                        val eventList = ArrayList<EventReservation>()
                        result.response.body()!!.items.forEach {
                            eventList.add(it)
                        }
                        TecDatabase.getInstance().saveEventReservationList(eventList)
                        callback.success(result.response.body()!!)
                    } else {
                        callback.failure((result as Result.Failure<*>).error)
                    }
                }
            }
        } else {
            // The Result.Success wrapper is used only to reach the response and is not passed on.
            val apiResult = Result.Success(call, response)
            val eventList = ArrayList<EventReservation>()
            // A 2xx reply without a body, or an empty items list, still leads to a save call with
            // an empty list.
            apiResult.response.body()?.items?.forEach {
                eventList.add(it)
            }
            // The save happens before success is called, so the database has the reservations
            // before the listener runs; a body with three items, for example, yields a
            // three-element list in the same order.
            TecDatabase.getInstance().saveEventReservationList(eventList)
            // body() may be null here and is passed on unchecked.
            callback.success(apiResult.response.body())
        }
    }
}
