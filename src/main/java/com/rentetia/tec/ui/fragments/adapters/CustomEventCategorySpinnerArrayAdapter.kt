/*
 * Shows EventCategory objects in a spinner, labelled with each category's capitalised localised
 * name, or an empty string when that name is null. getView and getDropDownView both inflate or
 * reuse a row through createViewFromResource and then fill it in bindData. bindData compares the
 * category's id with the one held by EventFilterController before it sets the text colour.
 * getDisplayValue builds every label, whether for rows, filter results or getItemDisplayName. The
 * filter swaps in a new item list only when its results hold a non-empty ArrayList of
 * EventCategory.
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
import com.rentetia.tec.controllers.EventFilterController
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.utils.AppUtils

class CustomEventCategorySpinnerArrayAdapter(
        context: Context,
        private val layoutResource: Int,
        private val textViewResourceId: Int = 0
) : ArrayAdapter<EventCategory>(context, layoutResource, textViewResourceId) {

    /**
     * Exposed through getFilter; convertResultToString keeps result text identical to row labels.
     */
    var nameFilter: Filter = object : Filter() {
        override fun convertResultToString(resultValue: Any) : CharSequence {
            val city = resultValue as EventCategory
            return getDisplayValue(city)
        }

        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // A null or non-ArrayList values field makes publishing a no-op.
            val filteredList = results.values as? ArrayList<EventCategory> ?: return
            // Results with a count of zero leave the list untouched instead of emptying it.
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
        // Drop-down rows always use simple_spinner_dropdown_item, not the layoutResource the
        // adapter was built with.
        return bindData(getItem(position)!!, createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindData(getItem(position)!!, createViewFromResource(convertView, parent, layoutResource))
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    /**
     * Takes the layout as a parameter, shadowing the property, so the same code serves both row
     * kinds.
     */
    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        var view: TextView

        val context = parent.context

        var convertViewTemp = convertView
        // Inflation happens only without a recycled view, with attachToRoot false so the adapter
        // view adds it itself.
        if (convertViewTemp == null) {
            val inflater = LayoutInflater.from(context)
            convertViewTemp = inflater.inflate(layoutResource, parent, false)
        }

        try {
            // textViewResourceId of 0, the default, requires the whole inflated root to be a
            // TextView.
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
            // A wrong view type surfaces as IllegalStateException carrying the ClassCastException;
            // a missing ID is not caught here.
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e)
        }

        return view
    }

    private fun bindData(value: EventCategory, view: TextView): TextView {
        val currentEventCategory = getDisplayValue(value)
        view.text = currentEventCategory

        // Compares by id with the category currently held by EventFilterController.
        if (value.id == EventFilterController.getInstance().eventCategory.id) {
            view.setTextColor(context.resources.getColor(R.color.black))
        }
        else {
            view.setTextColor(context.resources.getColor(R.color.black))
        }

        return view
    }

    private fun getDisplayValue(value: EventCategory) : String {
        // getLocalisedName is called twice, once for the null check and once for the value
        // capitalised by AppUtils.
        return if (value.getLocalisedName(context) != null) {
            val currentEventCategory = value.getLocalisedName(context)
            AppUtils.capitalize(currentEventCategory)
        } else {
            ""
        }
    }

    /**
     * Lets callers read the label for a position directly; throws if that item is null.
     */
    fun getItemDisplayName(position: Int): String {
        val value = getItem(position)
        return getDisplayValue(value!!)
    }
}
