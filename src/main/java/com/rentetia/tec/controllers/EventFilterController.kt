/*
 * Holds the event list's filter state (city, category and sort order) in one instance created by
 * getInstance, which sets the context before construction because the initializers read string
 * resources from it. reset puts all three back to their defaults.
 */
package com.rentetia.tec.controllers

import android.content.Context
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.model.db.City

open class EventFilterController {

    var city: City = City(0, context.resources.getString(R.string.directory_all_locations))
    var eventCategory = EventCategory("", context.resources.getString(R.string.event_show_all))

    var isAsc = true


    companion object {
        private var instance: EventFilterController? = null
        private lateinit var context: Context


        fun getInstance(): EventFilterController {
            // The context is set on every call, before any instance exists to read it.
            context = TecApplication.APP.applicationContext
            if (instance == null) instance = EventFilterController()
            return instance!!
        }
    }

    fun reset() {
        city = City(0, context.resources.getString(R.string.directory_all_locations))
        eventCategory = EventCategory("", context.resources.getString(R.string.event_show_all))
        isAsc = true
    }

}
