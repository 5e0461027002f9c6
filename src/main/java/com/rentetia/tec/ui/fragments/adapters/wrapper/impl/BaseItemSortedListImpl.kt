package com.rentetia.tec.ui.fragments.adapters.wrapper.impl

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedListAdapterCallback

class BaseItemSortedListImpl<T>(adapter: RecyclerView.Adapter<*>) : SortedListAdapterCallback<T>(adapter) {
    /** Once set, by an adapter's changeSortType, it orders the items instead of the hash codes. */
    var comparator: Comparator<T>? = null

    override fun areItemsTheSame(item1: T, item2: T): Boolean {
        // Identity is equals(), so equal items are treated as one row.
        return item1 == item2
    }

    override fun compare(o1: T, o2: T): Int {
        comparator?.let { return it.compare(o1, o2) }
        // Returns 0 only for equal items; unequal items are ordered by hash code, then by identity hash code.
        if (o1 == o2) return 0
        val byHash = o1.hashCode().compareTo(o2.hashCode())
        return if (byHash != 0) byHash else System.identityHashCode(o1).compareTo(System.identityHashCode(o2))
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

    companion object
}
