/*
 * Reports a tap on a reservation item's details to the implementer.
 */
package com.rentetia.tec.ui.listener

import com.rentetia.tec.model.ReservationItem

interface DirectoryItemListener {
    fun onItemDetailsClick(reservationItem: ReservationItem)
}
