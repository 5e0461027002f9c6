/*
 * Holds one ticket reservation for an event and copies it field by field to and from the
 * DBEventReservation storage object. The event details are read through the nested LiteEvent,
 * which is converted by its own constructor and toDBLiteEvent.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.db.DBEventReservation
import com.rentetia.tec.model.db.DBLiteEvent

data class EventReservation(    var orderId: String,
                                var userId: String,
                                var ticketHolderName: String,
                                var email: String,
                                var quantity: Int,
                                var barCode: String,
                                var event: LiteEvent = LiteEvent() ) {
    /**
     * These are computed on each read, so they follow whatever event is currently set, and as body
     * properties they are left out of equals, hashCode and copy.
     */
    val id get() = event.eventId
    val name get() = event.name
    val venue get() = event.venue
    val startDate get() = event.startDate
    val endDate get() = event.endDate

    /**
     * The stored event must be non-null, because the !! throws a NullPointerException before the
     * reservation is built.
     */
    constructor(dbEventReservation: DBEventReservation) : this(dbEventReservation.orderId,
            dbEventReservation.userId,
            dbEventReservation.ticketHolderName,
            dbEventReservation.email,
            dbEventReservation.quantity,
            dbEventReservation.barCode,
            LiteEvent(dbEventReservation.event!!))

    fun toDBEventreservation(): DBEventReservation {
        val dbEventReservation = DBEventReservation()
        dbEventReservation.orderId = this.orderId
        dbEventReservation.userId = this.userId
        dbEventReservation.ticketHolderName = this.ticketHolderName
        dbEventReservation.email = this.email
        dbEventReservation.quantity = this.quantity
        dbEventReservation.barCode = this.barCode
        // Both levels are written in this one call, so callers get a storage object that already
        // carries its event.
        dbEventReservation.event = this.event.toDBLiteEvent()

        return dbEventReservation
    }

}
