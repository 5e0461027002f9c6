/*
 * Shows strings in a spinner with a single layout, resource, used for both the closed and the open
 * views. Each call inflates a new row, looks up android.R.id.text1 in it and sets a localized
 * label. getLocalisedName turns a fixed set of English category names into string resources and
 * passes every other string through unchanged.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.R

class CustomSpinnerStringArrayAdapter(context: Context, val resource: Int): ArrayAdapter<String>(context, resource) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        // convertView is ignored, so a fresh row is inflated for every dropdown item. The layout
        // must contain a TextView with id android.R.id.text1, or the cast fails.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(resource, parent, false)

        val text = view.findViewById<View>(android.R.id.text1) as TextView
        val industry = getItem(position) as String
        text.setText(getLocalisedName(industry))
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // This is the view for selected item
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(resource, parent, false)

        val view1 = view.findViewById<View>(android.R.id.text1) as TextView
        // A null item is shown as an empty string rather than failing.
        view1.setText(getLocalisedName(getItem(position) ?: ""))
        return view
    }

    private fun getLocalisedName(name: String): String {

        var localizedName: String

        // Matching is exact and case-sensitive: "Food & Drink" maps to
        // event_category_food_n_drink, but "food & drink" falls to else and is shown as given.
        // Some names share one resource: "Business Development" and "Business & Professional" map
        // to the same string, and so do "Seasonal" and "Seasonal & Holiday".
        when (name) {
            "Other" -> localizedName = context.getResources().getString(R.string.event_category_others)
            "Business Development" -> localizedName = context.getResources().getString(R.string.event_category_business_n_professional)
            "Seasonal" -> localizedName = context.getResources().getString(R.string.home_member_benefits_seasonal_benefits)
            "Business & Professional" -> localizedName = context.getResources().getString(R.string.event_category_business_n_professional)
            "Seasonal & Holiday" -> localizedName = context.getResources().getString(R.string.home_member_benefits_seasonal_benefits)
            "Health & Wellness" -> localizedName = context.getResources().getString(R.string.event_category_health_n_wellness)
            "Food & Drink" -> localizedName = context.getResources().getString(R.string.event_category_food_n_drink)
            else -> localizedName = name
        }

        return localizedName
    }

}
