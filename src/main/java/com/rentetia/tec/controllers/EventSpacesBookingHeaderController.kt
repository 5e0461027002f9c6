/*
 * Gives event-space bookings their own lazily created BookingHeaderController instance, separate
 * from other subclasses.
 */
package com.rentetia.tec.controllers

class EventSpacesBookingHeaderController : BookingHeaderController() {
    companion object {
        private var instance: EventSpacesBookingHeaderController? = null

        fun getInstance(): EventSpacesBookingHeaderController {
            if (instance == null)
                instance = EventSpacesBookingHeaderController()
            return instance!!
        }
    }
}
