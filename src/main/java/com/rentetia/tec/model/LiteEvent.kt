/*
 * Carries an event summary and copies its five fields to and from the DBLiteEvent database entity.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.db.DBLiteEvent

data class LiteEvent(
        var eventId: String,
        var name: String,
        var venue: String?,
        var startDate: String,
        var endDate: String
) {
    /**
     * The no-argument form fills every field with an empty string, including the nullable venue.
     */
    constructor() : this("", "", "", "", "")

    constructor(dbLiteEvent: DBLiteEvent) : this(dbLiteEvent.eventId, dbLiteEvent.name, dbLiteEvent.venue, dbLiteEvent.startDate, dbLiteEvent.endDate)

    fun toDBLiteEvent(): DBLiteEvent {
        val event = DBLiteEvent()
        event.eventId = this.eventId
        event.name = this.name
        event.venue = this.venue
        event.startDate = this.startDate
        event.endDate = this.endDate
        return event
    }
}
