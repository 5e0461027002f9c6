package com.rentetia.tec.controllers

class EditBookingHeaderController : BookingHeaderController() {
    companion object {
        private var instance: EditBookingHeaderController? = null

        /**
         * Creates one shared instance on first call and keeps returning it.
         */
        fun getInstance(): EditBookingHeaderController {
            if (instance == null)
                instance = EditBookingHeaderController()
            return instance!!
        }
    }
}
