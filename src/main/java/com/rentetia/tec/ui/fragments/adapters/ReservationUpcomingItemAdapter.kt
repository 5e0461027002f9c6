/*
 * Adapter for upcoming reservations. It assigns the inherited sorted-list fields using a
 * ReservationItemSortedListImpl built with true. After the parent binds a row, it switches booking
 * holders to their upcoming state, while event rows are only logged.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.Log

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.ReservationItemSortedListImpl

class ReservationUpcomingItemAdapter(private val reservationAdapterListener: ReservationItemAdapter.ReservationAdapterListener) :
    ReservationItemAdapter(reservationAdapterListener) {

    init {
        // This init block runs after the superclass constructor, so these inherited fields are not
        // yet set while that constructor runs.
        sortedListComparatorWrapper = ReservationItemSortedListImpl(this, true)
        reservationItemSortedList = SortedList(ReservationItem::class.java, SortedList.BatchedCallback<ReservationItem>(sortedListComparatorWrapper))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder checks run in order, so a holder matching an earlier type never reaches a
        // later branch.
        super.onBindViewHolder(holder, position)
        if (holder is DayOfficeBookingViewHolder) {
            holder.updateAsUpcomingBooking()
        } else if (holder is CoworkingBookingViewHolder) {
            holder.updateAsUpcomingBooking()
        } else if (holder is BookingViewHolder) {
            holder.updateAsUpcomingBooking()
        } else if (holder is EventViewHolder) {
            Log.d(javaClass.name, "EventViewHolder")
        }

    }

}
