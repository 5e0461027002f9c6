/*
 * Turns the string it receives into a fixed promo-code error key, ignoring the input text, and
 * passes that key to the wrapped error handler.
 */
package com.rentetia.tec.ui.fragments

internal class BookingConfirmMeetingRoomPromoCodeErrorCallback(val onError: (error: String) -> Unit) : (String) -> Unit {

    override fun invoke(value: String) {
        onError.invoke("InvalidPromoCodeError")
    }
}
