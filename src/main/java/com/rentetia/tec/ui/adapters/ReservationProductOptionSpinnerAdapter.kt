/*
 * Shows plain string options in a spinner and highlights in the drop-down list the one marked by
 * setSelectItem. getView builds the closed row from custom_spinner_item with a filter icon before
 * the text, and getDropDownView builds list rows from custom_center_spinner_item. The selected
 * value is held only in this adapter, so the caller must call setSelectItem whenever the choice
 * changes.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rentetia.tec.R

class ReservationProductOptionSpinnerAdapter(
    context: Context,
    resource: Int
) :
    ArrayAdapter<String>(context, resource) {

    /**
     * Empty until setSelectItem is called; each item is compared to it by string equality.
     */
    private var selectedItem =""

    /**
     * Only stores the value and triggers no redraw, so the highlight shows the next time drop-down
     * rows are built.
     */
    fun setSelectItem(selectedItem:String) {
        this.selectedItem = selectedItem
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)

        val item = rowView.findViewById(R.id.item_text) as TextView
        val subOptionItem = getItem(position)
        if (subOptionItem != null) {
            val displayName = getSubOptionDisplayName(subOptionItem)
            item.gravity = Gravity.LEFT
            item.setTextColor(context.resources.getColor(R.color.black))
            item.setBackgroundColor(context.resources.getColor(R.color.white))
            item.text = displayName
        }

        // Runs after the defaults above and overrides their colours: the matching row gets
        // main_blue with white text, and every other row gets white with black text. A null item
        // never equals the stored String, so it gets the plain colours.
        if (selectedItem == subOptionItem) {
            item.setBackgroundColor(ContextCompat.getColor(context, R.color.main_blue))
            item.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            item.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            item.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        return rowView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.custom_spinner_item, parent, false)

        val item = rowView.findViewById(R.id.item_text) as TextView
        val subOptionItem = getItem(position)

        if (subOptionItem != null) {
            val displayName = getSubOptionDisplayName(subOptionItem)
            item.gravity = Gravity.LEFT
            item.setTextColor(context.resources.getColor(R.color.black))
            item.text = displayName
            // The padding between icon and text is 15 raw pixels, not dp.
            item.compoundDrawablePadding = 15

            // Relative start puts the icon on the left in left-to-right layouts and on the right
            // in right-to-left ones.
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(
                context.resources.getDrawable(R.drawable.ic_booking_filter),
                null, null, null
            )
        }
        return rowView
    }

    /**
     * Returns the string unchanged, so each label is the item itself.
     */
    private fun getSubOptionDisplayName(subOptionItem: String): String {
        return subOptionItem
    }

}
