/*
 * Callbacks for a reservation item: open its details, extend the booking, or edit it.
 */
package com.rentetia.tec.ui.listener

import com.rentetia.tec.model.ReservationItem

interface ReservationItemListener {
    fun onItemDetailsClick(reservationItem: ReservationItem)
    fun onExtendBookingClick(reservationItem: ReservationItem)
    fun onEditBookingClick(reservationItem: ReservationItem)
}
