/*
 * Binds entitlement items into checkbox rows for a multi-choice booking filter. On each bind, the
 * holder gets the ids that should show as checked: the keys of selectedItemHashMap when it has
 * any, otherwise the ids given at construction. Checkbox toggles go straight to the listener.
 * Subclasses supply setSelectedItem, selectItem and deselectItem, while selectItems and
 * clearSelectedItems read and reset the same map.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoBaseView
import com.rentetia.tec.ui.customviews.EntitlementUsageRowView

/**
 * A full customizable adapter that allows us to add other items
 * instead of just a string
 *
 * As we use checkbox, we'll be able to handle multiple choice
 * */

abstract class BookingFilterCheckableAdapter<T>(
    context: Context, var data: List<T>,
    var selectedItemList: List<String>, var bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
) : RecyclerView.Adapter<BookingFilterCheckableAdapter.ViewHolder<T>>() {

    /**
     * Wraps one optional id into the id list, so null gives an empty list and "A" gives
     * listOf("A").
     */
    constructor(
        context: Context, data: List<T>,
        selectedItem: String?, bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
    ) : this(context, data, selectedItemList = if (selectedItem == null) listOf() else listOf(selectedItem), bookingFilterAdapterListener)

    protected val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the list passed in at construction, so assigning the public data property later does
     * not change what getItemCount or getItem see.
     */
    protected val mData: List<T> = data

    protected val mDataHashMap = HashMap<String, T>()
    /**
     * Keyed by id string; when it is empty, rows fall back to the constructor's selectedItemList
     * for their checked state.
     */
    protected var selectedItemHashMap: HashMap<String, T> = HashMap()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view = mInflater.inflate(R.layout.view_entitlement_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        val option = mData[position]
        // Example: map keys {"7"} check only the row whose id is "7", even if the constructor list
        // was ["3"]; after clearSelectedItems, rebound rows show ["3"] again.
        var selectedItemList = selectedItemHashMap.keys.toList()
        if (selectedItemList.isEmpty())
            selectedItemList = this.selectedItemList
        holder.update(option, selectedItemList, bookingFilterAdapterListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(id: Int): T {
        return mData[id]
    }

    abstract fun setSelectedItem(itemList: List<T>)

    abstract fun selectItem(item: T)
    abstract fun deselectItem(item: T)

    open class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var myTextView: View = itemView
        // Each of these lookups must find its id in the inflated layout, because assigning a
        // missing view to a non-null property throws when the holder is built.
        protected val entitlementDateRowView: BookingDetailsRowInfoBaseView =
            itemView.findViewById(R.id.entitlementDateRowView)
        protected val entitlementCapacityRowView: BookingDetailsRowInfoBaseView =
            itemView.findViewById(R.id.entitlementCapacityRowView)
        protected val entitlementHoursRowView: EntitlementUsageRowView =
            itemView.findViewById(R.id.entitlementHoursRowView)
        protected val entitlementDiscountRowView: BookingDetailsRowInfoBaseView =
            itemView.findViewById(R.id.entitlementDiscountRowView)
        protected val entitlementLocationsRowView: BookingDetailsRowInfoBaseView =
            itemView.findViewById(R.id.entitlementLocationsRowView)
        protected val checkbox: CheckBox = itemView.findViewById(R.id.packageCheckBox)

        open fun update(
            option: T, selectedItemList: List<String>,
            bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
        ) {

            // The cast means each option must be an EntitlementItem at runtime, whatever type the
            // subclass declares, or binding throws ClassCastException.
            val item = option as EntitlementItem
            // The listener is attached before isChecked is set below, so that assignment reports
            // through the listener whenever it flips the checkbox away from its state on this
            // recycled holder's previous bind.
            checkbox.setOnCheckedChangeListener { _, checked ->
                run {
                    if (checked) {
                        bookingFilterAdapterListener?.onOptionSelected(option)
                    } else {
                        bookingFilterAdapterListener?.onOptionDeselected(option)
                    }
                }
            }
            checkbox.visibility = View.VISIBLE

            Log.d("selectedItemList", "selectedItemList: $selectedItemList  isSelected? ${item.id}")
            checkbox.isChecked = item.id in selectedItemList

            // Monetary packages hide the discount row, and any other package type shows the
            // discount percentage; both branches fill the location row and then hide it, and both
            // keep capacity visible.
            if (item.meetingRoomPackage?.packageType == "Monetary") {
                entitlementDateRowView.setValue(
                    R.drawable.ic_date, item.getDurationPeriod(entitlementDateRowView.context)
                )
                entitlementHoursRowView.updateValue(item)

                entitlementDiscountRowView.visibility = View.GONE

                entitlementLocationsRowView.setValue(
                    R.drawable.ic_location, item.getEntitlementLocations(itemView.context)
                )
                entitlementCapacityRowView.setValue(
                    R.drawable.ic_person, item.getCapacity(itemView.context)
                )

                entitlementCapacityRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.visibility = View.GONE

            } else {
                entitlementDateRowView.setValue(
                    R.drawable.ic_date, item.getDurationPeriod(entitlementDateRowView.context)
                )
                entitlementHoursRowView.updateValue(item)

                entitlementDiscountRowView.setValue(
                    R.drawable.ic_offer, item.getDiscountPercentage(itemView.context)
                )
                entitlementDiscountRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.setValue(
                    R.drawable.ic_location, item.getEntitlementLocations(itemView.context)
                )
                entitlementCapacityRowView.setValue(
                    R.drawable.ic_person, item.getCapacity(itemView.context)
                )
                entitlementCapacityRowView.visibility = View.VISIBLE
                entitlementLocationsRowView.visibility = View.GONE

            }
        }
    }

    /**
     * Collects the map's values and skips any entry whose key is empty; the order follows HashMap
     * iteration, not row order.
     */
    val selectItems: List<T> get() {
        val resultList = ArrayList<T>()
        selectedItemHashMap.forEach { (key, value) ->
            if (!key.isNullOrEmpty()) {
                resultList.add(value)
            }
        }
        return resultList
    }

    fun clearSelectedItems() {
        selectedItemHashMap.clear()
    }

    /**
     * Receives the bound item when its checkbox becomes ticked or unticked.
     */
    interface BookingFilterAdapterListener<T> {
        fun onOptionSelected(item: T)
        fun onOptionDeselected(item: T)
    }

}
