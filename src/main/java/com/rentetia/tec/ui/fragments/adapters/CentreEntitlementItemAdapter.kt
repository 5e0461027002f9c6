/*
 * Shows entitlement items in a RecyclerView, keeping them in a SortedList whose order comes from
 * the comparator held by BaseItemSortedListImpl. Callers feed data through addItem, setItems,
 * addItems and removeItem, and can reorder everything with changeSortType. Each of these wraps its
 * SortedList work in a batch, so change notifications are merged and sent once at
 * endBatchedUpdates. Rows are bound by ServiceItemViewHolder, which fills the date, hours and
 * discount rows from the item, while view type 2 produces a footer holder.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.rentetia.tec.R
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoBaseView
import com.rentetia.tec.ui.customviews.EntitlementUsageRowView
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.BaseItemSortedListImpl

open class CentreEntitlementItemAdapter(private val entitlementItemAdapterListener: EntitlementItemAdapterListener) : BaseRecyclerAdapter<EntitlementItem>() {

    /**
     * The wrapper holds the current comparator and receives this adapter, so the SortedList built
     * next orders items by it and reports its changes through it.
     */
    private var sortedListComparatorWrapper: BaseItemSortedListImpl<EntitlementItem> = BaseItemSortedListImpl(this)
    /**
     * BatchedCallback buffers add, remove and move events between beginBatchedUpdates and
     * endBatchedUpdates and merges consecutive events of the same kind before passing them to the
     * wrapper.
     */
    private var itemSortedList: SortedList<EntitlementItem> = SortedList(EntitlementItem::class.java, SortedList.BatchedCallback(sortedListComparatorWrapper))

    /**
     * Any viewType other than 2 gets an entitlement row, and the inflated root must be a
     * LinearLayout or the cast throws.
     */
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 is the list footer
        if (viewType == 2) {
            val viewFooter = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.list_item_footer, parent, false)
            return EventAdapter.FooterViewHolder(viewFooter)
        }
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.view_entitlement_item, parent, false)
        return ServiceItemViewHolder(view as LinearLayout)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, position: Int, data: EntitlementItem?) {
        // The item is looked up by position through getmData rather than taken from the data
        // argument.
        val item = getmData(position)
        if (viewHolder is ServiceItemViewHolder) {
            viewHolder.update(item, entitlementItemAdapterListener)
        }
    }

    fun addItem(directorySearchProfile: EntitlementItem) {
        itemSortedList.beginBatchedUpdates()
        // SortedList places the item by the comparator, so it can land anywhere in the list, not
        // only at the end.
        itemSortedList.add(directorySearchProfile)
        itemSortedList.endBatchedUpdates()
    }

    fun setItems(profileItems: List<EntitlementItem>) {
        itemSortedList.beginBatchedUpdates()
        // Clearing and refilling inside one batch replaces the whole content with a single merged
        // set of notifications.
        itemSortedList.clear()
        itemSortedList.addAll(profileItems)
        itemSortedList.endBatchedUpdates()
    }

    fun addItems(profileItems: List<EntitlementItem>) {
        itemSortedList.beginBatchedUpdates()
        itemSortedList.addAll(profileItems)
        itemSortedList.endBatchedUpdates()
    }

    fun removeItem(index: Int) {
        // Only an empty list is skipped; otherwise index must lie within 0 until size, since
        // SortedList.get throws outside that range.
        if (itemSortedList.size() == 0) {
            return
        }
        itemSortedList.beginBatchedUpdates()
        itemSortedList.remove(itemSortedList.get(index))
        itemSortedList.endBatchedUpdates()
    }

    fun changeSortType(comparator: Comparator<EntitlementItem>) {
        // SortedList compares items only as they are inserted, so changing the comparator alone
        // leaves the existing order unchanged. Every item is therefore copied out, the list is
        // cleared and the copies are added back, which places each one by the new comparator.
        sortedListComparatorWrapper.comparator = comparator
        itemSortedList.beginBatchedUpdates()
        // The copy is needed because clear empties the list the loop reads from; for example,
        // three items are copied, cleared, then re-added in the new order, all within one batch.
        val profileList = ArrayList<EntitlementItem>()
        for (i in 0 until itemSortedList.size()) {
            profileList.add(itemSortedList.get(i))
        }
        itemSortedList.clear()
        itemSortedList.addAll(profileList)
        profileList.clear()
        itemSortedList.endBatchedUpdates()
    }

    private fun getItemKey(item: DirectorySearchProfile): String? {
        return item.id
    }

    /**
     * Holds the five row views of one entitlement layout, looked up once when the holder is
     * created.
     */
    open class ServiceItemViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        protected val entitlementDateRowView : BookingDetailsRowInfoBaseView
        protected val entitlementCapacityRowView : BookingDetailsRowInfoBaseView
        protected val entitlementHoursRowView : EntitlementUsageRowView
        protected val entitlementDiscountRowView : BookingDetailsRowInfoBaseView
        protected val entitlementLocationsRowView : BookingDetailsRowInfoBaseView

        init {
            entitlementDateRowView = view.findViewById(R.id.entitlementDateRowView)
            entitlementCapacityRowView = view.findViewById(R.id.entitlementCapacityRowView)
            entitlementHoursRowView = view.findViewById(R.id.entitlementHoursRowView)
            entitlementDiscountRowView = view.findViewById(R.id.entitlementDiscountRowView)
            entitlementLocationsRowView = view.findViewById(R.id.entitlementLocationsRowView)
        }

        /**
         * The location and capacity rows are hidden here, and the hours row is given the whole
         * item rather than a formatted string; subclasses can override update to change this.
         */
        open fun update(entitlementItem: EntitlementItem, entitlementItemAdapterListener: EntitlementItemAdapterListener?) {
            val context = itemView.context
            entitlementDateRowView.setValue(R.drawable.ic_date, entitlementItem.getDurationPeriod(context))
            entitlementHoursRowView.updateValue(entitlementItem)
            entitlementDiscountRowView.setValue(R.drawable.ic_offer, entitlementItem.getDiscountPercentage(context))
            entitlementLocationsRowView.visibility = View.GONE
            entitlementCapacityRowView.visibility = View.GONE
        }
    }

    interface EntitlementItemAdapterListener {
        fun onDetailsClick(entitlementItem: EntitlementItem)
    }
}
