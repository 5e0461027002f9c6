/*
 * Adapter for past reservations. It assigns the inherited sorted-list fields using a
 * ReservationItemSortedListImpl built with false. After the parent binds a row, it switches
 * booking holders to their past state, while event rows are only logged.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.Log

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.ReservationItemSortedListImpl

class ReservationPastItemAdapter(reservationAdapterListener: ReservationItemAdapter.ReservationAdapterListener) :
    ReservationItemAdapter(reservationAdapterListener) {

    init {
        sortedListComparatorWrapper = ReservationItemSortedListImpl(this, false)
        // BatchedCallback holds change notifications until the sorted list's batch ends, then
        // dispatches them together.
        reservationItemSortedList = SortedList(ReservationItem::class.java, SortedList.BatchedCallback<ReservationItem>(sortedListComparatorWrapper))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Parent binding runs first, so the past-state update comes after it.
        super.onBindViewHolder(holder, position)
        if (holder is DayOfficeBookingViewHolder) {
            holder.updateAsPastBooking()
        } else if (holder is CoworkingBookingViewHolder) {
            holder.updateAsPastBooking()
        } else if (holder is BookingViewHolder) {
            holder.updateAsPastBooking()
        } else if (holder is EventViewHolder) {
            Log.d(javaClass.name, "EventViewHolder")
        }

    }

}
