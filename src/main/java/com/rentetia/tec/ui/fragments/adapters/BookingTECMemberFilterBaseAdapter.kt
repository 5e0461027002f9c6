/*
 * Generic base for a RecyclerView of single-text rows with an optional selection listener. It
 * holds the source list mData, a string-keyed index map and a string-keyed selection map.
 * Subclasses decide how items are keyed through selectItem, deselectItem and setSelectedItem.
 * Default binding shows each item's toString and reports every tap as a selection, and subclasses
 * may replace the row layout, binding and count.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R

abstract class BookingTECMemberFilterBaseAdapter<T> :
    RecyclerView.Adapter<BookingTECMemberFilterBaseAdapter.ViewHolder<T>> {

    /**
     * Items indexed by a string key that subclasses choose and fill.
     */
    protected val mDataHashMap = HashMap<String, T>()

    /**
     * Selected items by string key; it is a var because subclasses replace the map as a whole.
     */
    protected var selectedItemHashMap = HashMap<String, T>()

    // data is passed into the constructor
    constructor(
        context: Context?, data: List<T>,
        selectedItemList: List<String>,
        bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
    ) {
        this.data = data
        this.selectedItemList = selectedItemList
        this.bookingFilterAdapterListener = bookingFilterAdapterListener
        mInflater = LayoutInflater.from(context)
        // mData starts as the same list as data; assigning mData later does not change data.
        mData = this.data
    }

    // data is passed into the constructor
    constructor(
        context: Context?,
        data: List<T>,
        selectedItem: String,
        bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
    ) : this(context, data, listOf(selectedItem), bookingFilterAdapterListener)


    var data: List<T>
    /**
     * Read only by the default onBindViewHolder; the member subclass binds from
     * selectedItemHashMap keys instead.
     */
    var selectedItemList: List<String>
    var bookingFilterAdapterListener: BookingFilterAdapterListener<T>?

    protected val mInflater: LayoutInflater

    open class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The row layout must hold a CheckedTextView with id nameTextView, or this non-null
         * assignment throws when the holder is created.
         */
        var myTextView: CheckedTextView =
            itemView.findViewById(R.id.nameTextView)

        open fun update(
            option: T,
            selectedItemList: List<String>,
            bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
        ) {
            myTextView.text = option.toString()
            // Base rows only report selection; there is no deselect callback here.
            myTextView.setOnClickListener {
                bookingFilterAdapterListener?.onOptionSelected(option)
            }
        }
    }

    protected var mData: List<T>

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view: View =
            mInflater.inflate(R.layout.mtrl_alert_select_dialog_singlechoice, parent, false)
        return ViewHolder<T>(view)
    }

    // binds the item to the text view in each row
    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        val title = mData[position]
        holder.update(title, selectedItemList, bookingFilterAdapterListener)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): T {
        // Indexes mData directly, so a position out of range throws.
        return mData[id]
    }

    abstract fun selectItem(item: T)

    abstract fun deselectItem(item: T)

    fun clearSelectedItems() {
        // Clears only the selection map and redraws no rows, so check marks stay until the rows
        // are bound again.
        selectedItemHashMap.clear()
    }

    /**
     * Returns selected values in HashMap iteration order, which is not stable, and leaves out
     * entries whose key is empty.
     */
    val selectItems: List<T> get() {
        val selectedItemIdList = mutableListOf<T>()

        selectedItemHashMap.forEach { (key, value) ->
            if (!key.isNullOrEmpty()) {
                selectedItemIdList.add(value)
            }
        }

        return selectedItemIdList
    }

    abstract fun setSelectedItem(itemList: List<T>)


    interface BookingFilterAdapterListener<T> {

        fun onOptionDeselected(item: T)

        fun onOptionSelected(item: T)
    }

}
