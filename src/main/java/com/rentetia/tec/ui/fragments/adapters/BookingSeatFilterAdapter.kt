/*
 * Shows options as single-choice rows and marks the row whose position equals selectedPosition. A
 * tap reports the row's position, not the item, to the listener. Nothing here changes
 * selectedPosition, so the checked row moves only when the caller assigns a new value and rebinds.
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

class BookingSeatFilterAdapter<T>(
    context: Context, var data: List<T>,
    var selectedPosition: Int, var bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
) : RecyclerView.Adapter<BookingSeatFilterAdapter.OptionViewHolder<T>>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData: List<T> = data

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder<T> {
        val view = mInflater.inflate(R.layout.mtrl_alert_select_dialog_singlechoice, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder<T>, position: Int) {
        val option = mData[position]
        holder.update(option, selectedPosition, bookingFilterAdapterListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(id: Int): T {
        return mData[id]
    }

    class OptionViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var myTextView: CheckedTextView = itemView as CheckedTextView

        fun update(
            option: T, selectedPosition: Int,
            bookingFilterAdapterListener: BookingFilterAdapterListener<T>?
        ) {
            myTextView.text = option.toString()
            // Example: with selectedPosition 2, only the row bound at position 2 is checked, and a
            // value of -1 or one past the end checks none.
            myTextView.isChecked = adapterPosition == selectedPosition
            myTextView.setOnClickListener {
                // adapterPosition is read when the tap happens, so the reported index reflects the
                // holder's current place in the list.
                bookingFilterAdapterListener?.onOptionSelected(adapterPosition)
            }
        }
    }

    /**
     * Only the index is delivered, and callers can map it back to an item through getItem.
     */
    interface BookingFilterAdapterListener<T> {
        fun onOptionSelected(position: Int)
    }

}
