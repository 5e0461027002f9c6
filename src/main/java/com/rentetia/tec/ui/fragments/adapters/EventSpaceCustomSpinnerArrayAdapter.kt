/*
 * Fills a spinner with strings using two layouts: the closed spinner shows custom_spinner_item,
 * and each row of the open drop-down shows custom_center_spinner_item on a gray background. Both
 * methods inflate a new row on every call, find the TextView with id item_text in it, and set that
 * view's text to the item at the given position. Both layouts must therefore contain a TextView
 * with the id item_text.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.R

class EventSpaceCustomSpinnerArrayAdapter(
    context: Context,
    resource: Int
) : ArrayAdapter<String>(
    context,
    resource
) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The centered layout is used for drop-down rows only, with a dark grey text color and a
        // gray background.
        val view = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)

        val textView =  view.findViewById<TextView>(R.id.item_text)
        textView.setTextColor(context.resources.getColor(R.color.new_dark_grey))
        textView.setBackgroundColor(context.resources.getColor(R.color.common_gray))

        // getItem returns the string at this position from the adapter's contents.
        textView.text =  getItem(position)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The closed spinner uses the plain layout with the same text color but no background
        // color set.
        val view = inflater.inflate(R.layout.custom_spinner_item, parent, false)

        val textView =  view.findViewById<TextView>(R.id.item_text)
        textView.setTextColor(context.resources.getColor(R.color.new_dark_grey))
        textView.text =  getItem(position)
        return view
    }
}
