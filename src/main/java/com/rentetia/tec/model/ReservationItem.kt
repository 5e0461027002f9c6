/*
 * Wraps one reservation of one of several kinds (an event, a booking, a coworking booking or a day
 * office booking) behind a single type tag. Each constructor sets the tag and exactly one payload
 * field, leaving the others null. getId, getDate and getPhotoUrl switch on the tag to read the
 * matching payload, and the id, date and photoUrl properties forward to them.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.ReservationItem.ReservationItemType.*

class ReservationItem {

    // Must be set before any getter runs; every constructor assigns it.
    lateinit var reservationItemType: ReservationItemType

    var booking: Booking? = null
    var coworkingBooking: CoworkingBooking? = null
    var dayOfficeBooking: DayOfficeBooking? = null
    var event: EventReservation? = null
    // Only the event constructor sets this; other kinds keep 0.
    var numOfReservation: Int = 0

    constructor(booking: Booking) {
        this.reservationItemType = ReservationItemType.BOOKING
        this.booking = booking
    }

    // The tag decides which payload the getters read, so passing a coworking tag here makes them
    // read the null coworkingBooking and return empty strings.
    constructor(booking: Booking, reservationItemType: ReservationItemType) {
        this.reservationItemType = reservationItemType
        this.booking = booking
    }

    constructor(coworkingBooking: CoworkingBooking) {
        this.reservationItemType = ReservationItemType.COWORKING_BOOKING
        this.coworkingBooking = coworkingBooking
    }

    constructor(coworkingBooking: CoworkingBooking, reservationItemType: ReservationItemType) {
        this.reservationItemType = reservationItemType
        this.coworkingBooking = coworkingBooking
    }

    constructor(dayOfficeBooking: DayOfficeBooking, reservationItemType: ReservationItemType) {
        this.reservationItemType = reservationItemType
        this.dayOfficeBooking = dayOfficeBooking
    }

    constructor(event: EventReservation, numOfReservation: Int) {
        this.reservationItemType = ReservationItemType.EVENT
        this.event = event
        this.numOfReservation = numOfReservation
    }

    /** getId(), for callers that read it as a property. */
    val id: String
        // JvmName keeps this getter from having the same JVM signature as getId.
        @JvmName("idProperty") get() = getId()
    fun getId(): String {
        return when (reservationItemType) {
            // Event and booking branches use !! and throw NullPointerException when the payload is
            // null; coworking and day office branches fall back to an empty string.
            EVENT -> event!!.id

            BOOKING, PAST_BOOKING -> booking!!.bookingId.toString()

            CURRENT_BOOKING -> booking!!.bookingId.toString()

            COWORKING_BOOKING, CURRENT_COWORKING_BOOKING, PAST_COWORKING_BOOKING -> coworkingBooking?.coworkingBookingId ?: ""

            DAY_OFFICE_BOOKING, CURRENT_DAY_OFFICE_BOOKING, PAST_DAY_OFFICE_BOOKING -> dayOfficeBooking?.bookingId ?: ""
        }
    }

    /** getDate(), for callers that read it as a property. */
    val date: String
        @JvmName("dateProperty") get() = getDate()
    fun getDate(): String {
        return when (reservationItemType) {
            // Every branch falls back to an empty string when the payload or its date is null.
            EVENT -> event?.startDate ?: ""

            BOOKING, PAST_BOOKING -> booking?.startDate ?: ""

            CURRENT_BOOKING -> booking?.startDate ?: ""

            COWORKING_BOOKING, CURRENT_COWORKING_BOOKING, PAST_COWORKING_BOOKING -> coworkingBooking?.date ?: ""

            DAY_OFFICE_BOOKING, CURRENT_DAY_OFFICE_BOOKING, PAST_DAY_OFFICE_BOOKING -> dayOfficeBooking?.startDateString ?: ""
        }
    }

    /** getPhotoUrl(), for callers that read it as a property. */
    val photoUrl: String
        @JvmName("photoUrlProperty") get() = getPhotoUrl()
    fun getPhotoUrl(): String {
        return when (reservationItemType) {
            // These kinds always yield an empty string; only coworking and day office payloads are
            // read for a photo.
            EVENT, BOOKING, PAST_BOOKING, CURRENT_BOOKING -> ""

            COWORKING_BOOKING, CURRENT_COWORKING_BOOKING, PAST_COWORKING_BOOKING -> coworkingBooking?.photoUrl ?: ""

            DAY_OFFICE_BOOKING, CURRENT_DAY_OFFICE_BOOKING, PAST_DAY_OFFICE_BOOKING -> dayOfficeBooking?.imageUrl ?: ""
        }
    }

    // typeName gives each tag a lowercase string key.
    enum class ReservationItemType(val typeName: String) {
        EVENT("event"),
        BOOKING("booking"),
        PAST_BOOKING("past_booking"),
        CURRENT_BOOKING("current_booking"),

        COWORKING_BOOKING("coworking_booking"),
        CURRENT_COWORKING_BOOKING("current_coworking_booking"),
        PAST_COWORKING_BOOKING("past_coworking_booking"),
        DAY_OFFICE_BOOKING("day_office_booking"),
        CURRENT_DAY_OFFICE_BOOKING("current_day_office_booking"),
        PAST_DAY_OFFICE_BOOKING("past_day_office_booking"),
    }

}
