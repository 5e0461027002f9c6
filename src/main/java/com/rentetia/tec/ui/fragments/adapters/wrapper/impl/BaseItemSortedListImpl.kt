package com.rentetia.tec.ui.fragments.adapters.wrapper.impl

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedListAdapterCallback

class BaseItemSortedListImpl<T>(adapter: RecyclerView.Adapter<*>) : SortedListAdapterCallback<T>(adapter) {
    override fun areItemsTheSame(item1: T, item2: T): Boolean {
        // Identity is equals(), so equal items are treated as one row.
        return item1 == item2
    }

    override fun compare(o1: T, o2: T): Int {
        // Returns 0 only for equal items; any unequal pair yields 1 in either argument order.
        return if (o1 != o2) 1 else 0
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

    companion object
}
