/*
 * Implements a string callback as a singleton whose invoke ignores its argument and does nothing.
 */
package com.rentetia.tec.ui.fragments

internal object BookingConfirmMeetingRoomCheckIntentDataCallback: (String) -> Unit {

    override fun invoke(value: String) {
    }
}
