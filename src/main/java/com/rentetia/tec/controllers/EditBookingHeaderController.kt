/*
 * Gives edit-booking screens their own shared BookingHeaderController, separate from other
 * subclasses' instances, created lazily by getInstance.
 */
package com.rentetia.tec.controllers

class EditBookingHeaderController : BookingHeaderController() {
    companion object {
        private var sInstance: EditBookingHeaderController? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: EditBookingHeaderController
            /**
             * The JVM name keeps this getter from clashing with the getInstance() function.
             */
            @JvmName("instanceProperty") get() = getInstance()

        fun getInstance(): EditBookingHeaderController {
            if (sInstance == null)
                sInstance = EditBookingHeaderController()
            return sInstance!!
        }
    }
}
