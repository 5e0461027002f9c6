/*
 * Maps the event repository's filtered query into an EventsList for the UI, passing city, optional
 * category, start date and optional end date straight through.
 */
package com.rentetia.tec.viewmodel

import android.util.Log

import com.rentetia.tec.model.db.Event
import com.rentetia.tec.repository.EventRepository
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.viewmodel.data.EventsList

import io.reactivex.Observable

class EventViewModel (private val eventRepository: EventRepository){

    fun getEvents(cityId: Int, categoryId: String?, startDate: String, endDate: String?): Observable<EventsList> {
        return eventRepository.getEvents(cityId, categoryId, startDate, endDate).map { events: FacilityResponse<Event> ->
            Log.d(EventViewModel::class.java.name, "Mapping users to UIData...")
            EventsList(events.items, "All Events")
        }
            .onErrorReturn { error: Throwable ->
                Log.d(EventViewModel::class.java.name, "An error occurred $error")
                // Any error becomes an empty list carrying the throwable, after which the stream
                // completes instead of failing.
                EventsList(emptyList(), "An error occurred", error)
            }
    }
}
