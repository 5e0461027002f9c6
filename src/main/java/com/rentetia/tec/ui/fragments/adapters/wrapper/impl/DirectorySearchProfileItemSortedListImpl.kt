/*
 * Builds a sorted-list callback for DirectorySearchItem and hands the wrapper a comparator that
 * orders items by name, ascending or descending. Items with the same id count as the same entry,
 * and full equality decides whether that entry's content changed.
 */
package com.rentetia.tec.ui.fragments.adapters.wrapper.impl

import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.model.DirectorySearchItem
import iammert.com.sortedlistsample.wrapper.SortedListComparatorWrapper
import java.util.Comparator

class DirectorySearchProfileItemSortedListImpl(
        adapter: RecyclerView.Adapter<*>
        , ascending: Boolean)
    : SortedListComparatorWrapper<DirectorySearchItem>(adapter, DateOrder(ascending)) {

    class DateOrder(private val ascending: Boolean) : Comparator<DirectorySearchItem> {
        override fun compare(o0: DirectorySearchItem, o1: DirectorySearchItem): Int {
            // Descending order swaps the operands instead of negating the result. For example, "A"
            // against "B" is negative when ascending and positive when descending.
            return if (ascending) o0.name.compareTo(o1.name) else o1.name.compareTo(o0.name)
        }
    }

    override fun areItemsTheSame(item1: DirectorySearchItem, item2: DirectorySearchItem): Boolean {
        // Equal ids mark one entry even if other fields differ.
        return item1.id == item2.id
    }

    override fun areContentsTheSame(oldItem: DirectorySearchItem, newItem: DirectorySearchItem): Boolean {
        return oldItem == newItem
    }

    companion object {
        private val DEFAULT_ORDER: DateOrder = DateOrder(true)
        private val DEFAULT_ORDER_DESC: DateOrder = DateOrder(false)
    }
}
