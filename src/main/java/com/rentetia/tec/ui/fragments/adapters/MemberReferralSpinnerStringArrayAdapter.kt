/*
 * A string spinner adapter that treats position 0 as a hint. That entry is drawn in pale
 * transparent blue and cannot be picked, while later entries show in main blue. Both views are
 * inflated fresh and left-aligned. Drop-down rows also get padding and a grey background. Strings
 * must be added through the ArrayAdapter API because the constructor takes none.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.R

class MemberReferralSpinnerStringArrayAdapter(context: Context, resource: Int) :
    ArrayAdapter<String?>(context, resource) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)
        val tv = view.findViewById<TextView>(R.id.item_text)
        // The cast to String throws if a null entry was added, despite the nullable element type.
        val item = getItem(position) as String
        tv.gravity = Gravity.LEFT
        tv.setPadding(20, 20, 0, 20)
        // This colour is overwritten below by the position check, which decides the final text
        // colour.
        tv.setTextColor(context.resources.getColor(R.color.main_blue))
        tv.setBackgroundColor(context.resources.getColor(R.color.common_gray))
        tv.text = item
        //make the hint item color pale blue
        if (position == 0) {
            tv.setTextColor(context.resources.getColor(R.color.main_light_transparent_blue))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.main_blue))
        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_spinner_item, parent, false)
        val tv = view.findViewById<TextView>(R.id.item_text)
        val item = getItem(position) as String
        tv.gravity = Gravity.LEFT
        tv.setTextColor(context.resources.getColor(R.color.main_blue))
        tv.text = item
        //make the hint item color pale blue
        if (position == 0) {
            tv.setTextColor(context.resources.getColor(R.color.main_light_transparent_blue))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.main_blue))
        }
        return view
    }

    /**
     * Returning false for position 0 makes the drop-down treat the hint as non-selectable. Every
     * other position stays enabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }
}
