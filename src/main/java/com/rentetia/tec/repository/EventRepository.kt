/*
 * Fetches events for a city, an optional category and a date range from the API, and saves every
 * emitted response to the database as it passes through. The public call forwards its arguments
 * unchanged to the four-argument private overload. The three-argument overload supplies a null
 * category.
 */
package com.rentetia.tec.repository

import android.util.Log

import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.retrofit.response.FacilityResponse

import io.reactivex.Observable

class EventRepository (val eventApi: ApiController , val database: TecDatabase){

    fun getEvents(cityId: Int, categoryId: String?, startDate: String, endDate: String?): Observable<FacilityResponse<Event>> {
        // With a single source, concatArray adds no ordering, and subscribers see the API stream
        // unchanged.
        return Observable.concatArray(getEventsFromApi(cityId, categoryId, startDate, endDate))
    }

    private fun getEventsFromDb(cityId: Int, startDate: String, endDate: String): Observable<FacilityResponse<Event>> {
        return Observable.just(FacilityResponse(database.getEventList(cityId)))
    }

    private fun getEventsFromApi(cityId: Int, startDate: String, endDate: String): Observable<FacilityResponse<Event>> {
        return getEventsFromApi(cityId, null, startDate, endDate)
    }
    private fun getEventsFromApi(cityId: Int, categoryId: String?, startDate: String, endDate: String?): Observable<FacilityResponse<Event>> {
        return eventApi.getAllEvents(cityId, categoryId, startDate, endDate)
                .doOnNext({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} events from API...")
                    storeEventsInDb(it.items)
                })
    }

    private fun storeEventsInDb(events: List<Event>) {
        // Saving goes through TecDatabase.getInstance() instead of the database passed to the
        // constructor.
        TecDatabase.getInstance().saveEventsList(events)
    }


}
