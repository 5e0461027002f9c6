package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Event

/**
 * A wrapper class to hold a list of events
 */
data class EventsList(
    val events: List<Event>,
    val message: String,
    val error: Throwable? = null,
)
