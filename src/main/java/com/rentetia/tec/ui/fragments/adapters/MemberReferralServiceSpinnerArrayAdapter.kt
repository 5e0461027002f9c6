/*
 * A spinner adapter for referral service items in which position 0 acts as a hint. That entry is
 * drawn in pale transparent blue and is disabled, while all other rows show their localiseName in
 * main blue. Both the closed view and each drop-down row are inflated fresh and left-aligned.
 * Drop-down rows also get padding and a grey background. The constructor takes no items, so they
 * are added through the ArrayAdapter API.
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
import com.rentetia.tec.model.MemberReferralServiceItem

class MemberReferralServiceSpinnerArrayAdapter(context: Context, resource: Int) :
    ArrayAdapter<MemberReferralServiceItem?>(context, resource) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)
        val tv = view.findViewById<TextView>(R.id.item_text)
        val item = getItem(position)
        tv.gravity = Gravity.LEFT
        // The padding values are raw pixels, so their physical size varies with screen density.
        tv.setPadding(20, 20, 0, 20)
        tv.setTextColor(context.resources.getColor(R.color.main_blue))
        tv.setBackgroundColor(context.resources.getColor(R.color.common_gray))
        // The !! throws if a null item was added, even though the adapter's type permits null.
        tv.text = item!!.localiseName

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
        val item = getItem(position)
        tv.gravity = Gravity.LEFT
        tv.setTextColor(context.resources.getColor(R.color.main_blue))
        tv.text = item!!.localiseName
        //make the hint item color pale blue
        if (position == 0) {
            tv.setTextColor(context.resources.getColor(R.color.main_light_transparent_blue))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.main_blue))
        }
        return view
    }

    /**
     * Disabling position 0 keeps the hint from being picked in the drop-down list.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }
}
