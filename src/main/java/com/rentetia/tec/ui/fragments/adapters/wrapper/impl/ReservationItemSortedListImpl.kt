/*
 * Builds a sorted-list callback for ReservationItem whose comparator orders items by their date
 * converted to milliseconds, ascending or descending as the constructor flag says. Items with the
 * same id count as the same reservation, and full equality decides whether its content changed.
 */
package com.rentetia.tec.ui.fragments.adapters.wrapper.impl

import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.utils.DateUtils
import iammert.com.sortedlistsample.wrapper.SortedListComparatorWrapper
import java.util.Comparator

/**
 * Sorted List Implementation with Comparator, ReservationItem sorted by date ascending or descending
 */
class ReservationItemSortedListImpl(
        adapter: RecyclerView.Adapter<*>
        , ascending: Boolean)
    : SortedListComparatorWrapper<ReservationItem>(adapter, DateOrder(ascending)) {

    class DateOrder(private val ascending: Boolean) : Comparator<ReservationItem> {
        override fun compare(reservationItem: ReservationItem, t1: ReservationItem): Int {
            val compareA = DateUtils.getDateInMillisecond(reservationItem.date)
            val compareB = DateUtils.getDateInMillisecond(t1.date)
            // Long.compareTo returns only -1, 0 or 1, so negating the result cannot overflow. For
            // example, dates of 1000 and 2000 ms give -1, and descending order returns 1, which
            // puts the later reservation first.
            val result = compareA.compareTo(compareB)
            return if (ascending) result else -result
        }
    }

    override fun areItemsTheSame(item1: ReservationItem, item2: ReservationItem): Boolean {
        return item1.id == item2.id
    }

    override fun areContentsTheSame(oldItem: ReservationItem, newItem: ReservationItem): Boolean {
        return oldItem == newItem
    }

    companion object {
        private val DEFAULT_ORDER = DateOrder(true)
        private val DEFAULT_ORDER_DESC = DateOrder(false)
    }
}
