/*
 * Shows entitlement items in a RecyclerView backed by a SortedList, and keeps the checked items in
 * a map keyed by item id. Every list change runs between beginBatchedUpdates and
 * endBatchedUpdates. The BatchedCallback around the comparator wrapper holds change notifications
 * until the batch ends, so a whole add, replace or re-sort is reported as one set of changes. The
 * item order is set by the comparator held in that wrapper. changeSortType replaces that
 * comparator and then re-inserts every item.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.SortedList

import com.rentetia.tec.R
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.BaseItemSortedListImpl

open class MeetingRoomPackageAdapter(
    context: Context, data: List<EntitlementItem>,
    var selectedItemIdList: List<String>,
    bookingFilterAdapterListener: BookingFilterCheckableAdapter.BookingFilterAdapterListener<EntitlementItem>?
) : BookingFilterCheckableAdapter<EntitlementItem>(
    context, data, selectedItemIdList, bookingFilterAdapterListener
) {
    /**
     * This must be declared before itemSortedList because Kotlin runs property initializers in
     * order, and the sorted list's callback is built from this wrapper. The wrapper itself is
     * constructed with this adapter as its argument.
     */
    private var sortedListComparatorWrapper: BaseItemSortedListImpl<EntitlementItem> = BaseItemSortedListImpl(this)
    private var itemSortedList: SortedList<EntitlementItem> =
        SortedList(EntitlementItem::class.java, SortedList.BatchedCallback(sortedListComparatorWrapper))

    /**
     * Removing an id that is not selected leaves the map unchanged.
     */
    override fun deselectItem(item: EntitlementItem) {
        selectedItemHashMap.remove(item.id)
    }

    /**
     * The map is keyed by id, so selecting an item whose id is already present replaces the stored
     * instance instead of adding a second entry.
     */
    override fun selectItem(item: EntitlementItem) {
        selectedItemHashMap[item.id] = item
    }

    override fun setSelectedItem(itemList: List<EntitlementItem>) {
        // This replaces the whole selection rather than merging into it. For items with ids [a, b,
        // a], the map ends with two entries and the later a wins. An empty list clears every
        // selection.
        selectedItemHashMap = HashMap()
        for (item in itemList) {
            selectedItemHashMap[item.id] = item
        }
    }

    private fun getItemKey(item: DirectorySearchProfile): String {
        return item.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceItemViewHolder {
        // The row is inflated without being attached to parent, which leaves RecyclerView to add
        // it.
        val itemView: View = mInflater.inflate(R.layout.view_entitlement_item, parent, false)
        return ServiceItemViewHolder(itemView)
    }

    fun addItem(directorySearchProfile: EntitlementItem) {
        val itemSortedList = itemSortedList
        itemSortedList.beginBatchedUpdates()
        itemSortedList.add(directorySearchProfile)
        itemSortedList.endBatchedUpdates()
    }

    /**
     * clear and addAll run inside one batch, so the replacement is dispatched together when the
     * batch ends.
     */
    fun setItems(profileItems: List<EntitlementItem>) {
        val itemSortedList = itemSortedList
        itemSortedList.beginBatchedUpdates()
        itemSortedList.clear()
        itemSortedList.addAll(profileItems)
        itemSortedList.endBatchedUpdates()
    }

    fun addItems(profileItems: List<EntitlementItem>) {
        val itemSortedList = itemSortedList
        itemSortedList.beginBatchedUpdates()
        itemSortedList.addAll(profileItems)
        itemSortedList.endBatchedUpdates()
    }

    /**
     * The item at index is looked up first and then removed as an object. An empty list returns
     * early. An index outside 0 until size() makes the lookup throw.
     */
    fun removeItem(index: Int) {
        val itemSortedList = itemSortedList
        if (itemSortedList.size() == 0) {
            return
        }
        itemSortedList.beginBatchedUpdates()
        itemSortedList.remove(itemSortedList[index])
        itemSortedList.endBatchedUpdates()
    }

    fun changeSortType(comparator: Comparator<EntitlementItem>) {
        // The new comparator is stored on the sorted list's callback before any item is re-added,
        // so the re-insertion below places items using it.
        sortedListComparatorWrapper.comparator = comparator
        val itemSortedList = itemSortedList
        itemSortedList.beginBatchedUpdates()
        // Re-inserts all current items into the sorted list
        val list: MutableList<EntitlementItem> =
            ArrayList<EntitlementItem>()
        // The current contents are copied out before clear() empties the sorted list. Every item
        // is then added back within the same batch.
        var i = 0
        while (i < itemSortedList.size()) {
            list.add(itemSortedList[i])
            i++
        }
        val sortedList = list
        itemSortedList.clear()
        itemSortedList.addAll(sortedList)
        sortedList.clear()
        itemSortedList.endBatchedUpdates()
    }

    open class ServiceItemViewHolder(view: View) : BookingFilterCheckableAdapter.ViewHolder<EntitlementItem>(view) {

        open fun update(
            entitlementItem: EntitlementItem,
            bookingFilterAdapterListener: BookingFilterCheckableAdapter.BookingFilterAdapterListener<EntitlementItem?>?
        ) {
            val context = itemView.context

            // A null meetingRoomPackage, or any packageType other than exactly "Monetary", goes to
            // the else branch. That branch also fills and shows the discount row.
            if (entitlementItem.meetingRoomPackage?.packageType == "Monetary") {

                entitlementDateRowView.setValue(
                    R.drawable.ic_date,
                    entitlementItem.getDurationPeriod(entitlementDateRowView.context)
                )

                entitlementHoursRowView.updateValue(entitlementItem)

                // Both branches set the discount row's visibility, hiding it for monetary packages
                // and showing it otherwise. This means a recycled holder never keeps a stale
                // state.
                entitlementDiscountRowView.visibility = View.GONE
                entitlementLocationsRowView.setValue(R.drawable.ic_location, entitlementItem.getEntitlementLocations(context))
                entitlementCapacityRowView.setValue(R.drawable.ic_person, entitlementItem.getCapacity(context))

                entitlementCapacityRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.visibility = View.GONE
            } else {
                entitlementDateRowView.setValue(
                    R.drawable.ic_date,
                    entitlementItem.getDurationPeriod(entitlementDateRowView.context)
                )

                entitlementHoursRowView.updateValue(entitlementItem)
                entitlementDiscountRowView.setValue(R.drawable.ic_offer, entitlementItem.getDiscountPercentage(context))
                entitlementDiscountRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.setValue(R.drawable.ic_location, entitlementItem.getEntitlementLocations(context))
                entitlementCapacityRowView.setValue(R.drawable.ic_person, entitlementItem.getCapacity(context))

                entitlementCapacityRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.visibility = View.GONE
            }


        }
    }
}
