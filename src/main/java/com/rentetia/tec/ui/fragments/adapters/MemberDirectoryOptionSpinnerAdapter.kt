/*
 * A spinner adapter for plain strings that inflates a fresh row for the closed spinner and for
 * each drop-down entry, both with black text. Drop-down rows use the centred item layout and a
 * white background. The constructor passes no objects, so entries are added through the
 * ArrayAdapter API.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.R

class MemberDirectoryOptionSpinnerAdapter(context: Context, resource: Int) : ArrayAdapter<String?>(
    context, resource
) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)
        val tv = view.findViewById<TextView>(R.id.item_text)
        // The cast throws if the entry at position is null, even though the adapter's element type
        // allows nulls.
        val item = getItem(position) as String
        tv.setTextColor(context.resources.getColor(R.color.black))
        tv.setBackgroundColor(context.resources.getColor(R.color.white))
        tv.text = item
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_spinner_item, parent, false)
        val tv = view.findViewById<TextView>(R.id.item_text)
        val item = getItem(position) as String
        tv.setTextColor(context.resources.getColor(R.color.black))
        tv.text = item
        return view
    }
}
