/*
 * Base adapter that shows each option's toString text in a single-choice row and reports a tap on
 * a row to the listener as a selection. Binding passes the constructor's selectedItemList straight
 * to the holder. selectedItemHashMap is read by selectItems and emptied by clearSelectedItems, and
 * subclasses implement setSelectedItem, selectItem and deselectItem.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R

/**
 * A full customizable adapter that allows us to add other items
 * instead of just a string
 *
 * The only supported action is to allow user to choose a single option
 * */

abstract class BookingFilterStringBaseAdapter<T>(
    context: Context, var data: List<T>,
    var selectedItemList: List<String>, var bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
) : RecyclerView.Adapter<BookingFilterStringBaseAdapter.ViewHolder<T>>() {

    /**
     * A null id becomes an empty list, and any other id becomes a one-element list.
     */
    constructor(
        context: Context, data: List<T>,
        selectedItem: String?, bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
    ) : this(context, data, selectedItemList = if (selectedItem == null) listOf() else listOf(selectedItem), bookingFilterAdapterListener)

    protected val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Fixed at construction, so reassigning data does not change the rows.
     */
    protected val mData: List<T> = data

    protected val mDataHashMap = HashMap<String, T>()
    protected var selectedItemHashMap: HashMap<String, T> = HashMap()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view = mInflater.inflate(R.layout.mtrl_alert_select_dialog_singlechoice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        val option = mData[position]
        // Unlike the checkable adapter, this bind does not consult the selection map.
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

        // The inflated layout's root view must itself be a CheckedTextView, or this cast throws
        // when the holder is created.
        var myTextView: CheckedTextView = itemView as CheckedTextView

        open fun update(
            option: T, selectedItemList: List<String>,
            bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
        ) {
            myTextView.text = option.toString()
            // Each rebind replaces the previous click listener, so a recycled row reports only the
            // option it currently shows.
            myTextView.setOnClickListener {
                bookingFilterAdapterListener?.onOptionSelected(option)
            }
        }
    }

    val selectItems: List<T> get() {
        val resultList = ArrayList<T>()
        // Entries with an empty key are left out, and the order follows HashMap iteration.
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

    interface BookingFilterAdapterListener<T> {
        fun onOptionSelected(item: T)
        fun onOptionDeselected(item: T)
    }
}
