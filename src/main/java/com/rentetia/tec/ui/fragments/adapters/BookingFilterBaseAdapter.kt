/*
 * Base RecyclerView adapter that shows each element of mData as a CheckedTextView row and passes
 * row clicks to an optional listener. Rows are bound by position. The base holder sets the row
 * text from toString() and forwards a click to onOptionSelected. Selection lives in two places.
 * selectedItemList is handed to each row on bind. selectedItemHashMap, keyed by Int, is filled by
 * subclasses through selectItem, deselectItem and setSelectedItem, and is read by selectItems.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R

abstract class BookingFilterBaseAdapter<T>(
    context: Context,
    var data: List<T>,
    var selectedItemList: List<Int>,
    var bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
) :
    RecyclerView.Adapter<BookingFilterBaseAdapter.ViewHolder<T>>() {

    protected val mDataHashMap : HashMap<Int,T> = hashMapOf()
    protected var selectedItemHashMap : HashMap<Int,T> = hashMapOf()

    protected val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * mData is captured once at construction, so assigning a new list to data later does not
     * change the rows shown or getItemCount.
     */
    protected val mData : List<T> = data

    /**
     * A null selectedItem gives an empty selection list, and 5 gives listOf(5).
     */
    constructor(context: Context, data: List<T>, selectedItem: Int?, bookingFilterAdapterListener: BookingFilterAdapterListener<T>?) :
            this(context,data, selectedItem?.let { listOf(it) }?: listOf(),bookingFilterAdapterListener)

    // inflates the view from the layout when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view: View = mInflater.inflate(R.layout.mtrl_alert_select_dialog_singlechoice, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        val option: T = mData[position]
        // Rows receive selectedItemList here. selectedItemHashMap is read only by selectItems and
        // by subclasses.
        holder.update(option, selectedItemList, bookingFilterAdapterListener)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    // stores and recycles views as they are scrolled off screen
    open class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var myTextView: CheckedTextView = itemView as CheckedTextView

        /**
         * The base version ignores selectedItemList, so a recycled row keeps whatever checked
         * state its view already had.
         */
        open fun update(option: T, selectedItemList: List<Int>, bookingFilterAdapterListener: BookingFilterAdapterListener<T>?) {
            myTextView.text = option.toString()
            myTextView.setOnClickListener { bookingFilterAdapterListener?.onOptionSelected(option) }
        }

    }

    // allows clicks events to be caught
    interface BookingFilterAdapterListener<T> {
        abstract fun onOptionSelected(item: T)
        abstract fun onOptionDeselected(item: T)
    }

    /**
     * id is a position in mData, and an out-of-range value throws IndexOutOfBoundsException.
     */
    fun getItem(id: Int): T {
        return mData[id]
    }

    fun clearSelectedItems(){
        selectedItemHashMap.clear()
    }

    abstract fun selectItem(item: T)

    abstract fun deselectItem(item: T)

    abstract fun setSelectedItem(itemList : List<T>)

    /**
     * Example: keys {-1, 0, 3} yield the items stored under 0 and 3, in the HashMap's iteration
     * order, not the order of mData.
     */
    val selectItems: List<T> get() {
        val selectedItems = mutableListOf<T>()
        selectedItemHashMap.toList().forEach {
            // only entries with a non-negative key count as selected
            if(it.first >= 0){
                selectedItems.add(it.second)
            }
        }
        return selectedItems
    }

}
