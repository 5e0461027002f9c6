/*
 * Shows a list of City objects in a spinner, labelled with each city's capitalised localised name,
 * or with its code when the name is null. The closed spinner and its drop-down follow one path.
 * createViewFromResource reuses or inflates a row and finds its TextView, then bindData writes the
 * label and sets a colour after checking the city held by DirectoryFilterController.
 * getDisplayValue is the single source of the label for rows, filter result strings and
 * getItemDisplayName.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.controllers.DirectoryFilterController
import com.rentetia.tec.model.db.City
import com.rentetia.tec.utils.AppUtils

class CustomCitiesSpinnerArrayAdapter(
        context: Context,
        private val layoutResource: Int,
        private val textViewResourceId: Int = 0
) : ArrayAdapter<City>(context, layoutResource, textViewResourceId) {

    /**
     * Returned by getFilter, so results chosen through the filter turn into the same text the rows
     * show.
     */
    var nameFilter: Filter = object : Filter() {
        override fun convertResultToString(resultValue: Any) : CharSequence {
            val city = resultValue as City
            return getDisplayValue(city)
        }

        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The safe cast returns early when values is null or not an ArrayList, leaving the
            // current items in place.
            val filteredList = results.values as? ArrayList<City> ?: return
            // A zero count keeps the existing items rather than clearing the adapter to an empty
            // list.
            if (results.count > 0) {
                clear()
                for (dict in filteredList) {
                    add(dict)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The drop-down uses the platform's simple_spinner_dropdown_item layout while the closed
        // spinner uses layoutResource; the !! throws if the item at this position is null.
        return bindData(getItem(position)!!, createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindData(getItem(position)!!, createViewFromResource(convertView, parent, layoutResource))
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    /**
     * The layoutResource parameter shadows the property, so each caller picks which layout to
     * inflate.
     */
    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        var view: TextView

        val context = parent.context

        var convertViewTemp = convertView
        // A recycled row is reused as it is. Otherwise the layout is inflated against parent for
        // its layout params but not attached.
        if (convertViewTemp == null) {
            val inflater = LayoutInflater.from(context)
            convertViewTemp = inflater.inflate(layoutResource, parent, false)
        }

        try {
            // Zero is the constructor default and means the row root itself must be the TextView.
            if (textViewResourceId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                view = convertViewTemp as TextView
            } else {
                //  Otherwise, find the TextView field within the layout
                view = convertViewTemp!!.findViewById(textViewResourceId) ?:
                        throw RuntimeException("Failed to find view with ID "
                                + context.resources.getResourceName(textViewResourceId)
                                + " in item layout")
            }
        } catch (e: ClassCastException) {
            // Only a failed cast is logged and rethrown with its cause; a missing child ID throws
            // the RuntimeException above uncaught.
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e)
        }

        return view
    }

    private fun bindData(value: City, view: TextView) : TextView {
        val currentCity = getDisplayValue(value)
        view.text = currentCity

        // Matches by code against the city currently held by DirectoryFilterController.
        if (value.code == DirectoryFilterController.getInstance().city.code) {
            view.setTextColor(context.resources.getColor(R.color.black))
        }
        else {
            view.setTextColor(context.resources.getColor(R.color.black))
        }

        return view
    }

    private fun getDisplayValue(value: City) : String {
        return when {
            // Only name is checked for null, but the label shown comes from
            // getLocalizedName(context).
            value.name != null -> {
                val currentCity = value.getLocalizedName(context)
                AppUtils.capitalize(currentCity)
            }
            else -> value.code
        }
    }

    /**
     * Gives callers the label for a position without building a view; a null item throws.
     */
    fun getItemDisplayName(position: Int) : String {
        val value = getItem(position)
        return getDisplayValue(value!!)
    }
}
