/*
 * A spinner adapter for referral cities that groups rows under country headings. Each
 * closed-spinner row shows the localized city name. When a row starts a new country run, the
 * localized country name is shown above it.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.model.MemberReferralCity

class MemberReferralCitySpinnerArrayAdapter(
    context: Context,
    resource: Int,
    val objects: List<MemberReferralCity?>
) : BaseArrayAdapter<MemberReferralCity?>(context, resource, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = inflater.inflate(R.layout.custom_section_header_spinner_item, parent, false)
        val headerTextView = view.findViewById<TextView>(R.id.item_header_text)
        val textView = view.findViewById<TextView>(R.id.item_text)
        val item = getItem(position)
        headerTextView.text = item?.getLocalizedCountryName(context)
        headerTextView.visibility = if (isHeaderVisible(position)) View.VISIBLE else View.GONE
        // The empty listener makes the header clickable, so a tap on it is consumed there and does
        // nothing.
        headerTextView.setOnClickListener { }
        textView.text = item?.getLocalizedCityName(context)
        return view
    }

    private fun isHeaderVisible(position: Int): Boolean {
        // Each entry is compared only with the one before it, so items must be ordered by country
        // to get one header per country. For example, Paris, Lyon, Berlin gets headers at
        // positions 0 and 2.
        return position == 0 || getItem(position)?.countryName != getItem(position - 1)?.countryName
    }

    override fun getDisplayValue(value: MemberReferralCity?): String? {
        return value?.getLocalizedCityName(context) ?: ""
    }
}
