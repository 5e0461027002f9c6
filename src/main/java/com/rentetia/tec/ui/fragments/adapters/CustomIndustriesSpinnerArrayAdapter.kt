/*
 * Displays Industry items in a spinner. The closed spinner uses the given layoutResource, while
 * the open list uses the platform's simple dropdown item layout. Both paths reuse or inflate a
 * row, find its TextView, and set the label from getDisplayValue. That label is the capitalised
 * localized name, or the numeric industry id when name is null. getFilter returns whatever Filter
 * nameFilter currently holds, and setNameFilter can replace it. The default filter's
 * performFiltering returns empty FilterResults, so its publishResults leaves the items as they
 * are.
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

import com.rentetia.tec.model.Industry
import com.rentetia.tec.utils.AppUtils

class CustomIndustriesSpinnerArrayAdapter(context: Context, private val layoutResource: Int, private val textViewResourceId: Int = 0) : ArrayAdapter<Industry>(context, layoutResource) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        // The open list always inflates the platform dropdown layout. layoutResource only affects
        // the closed spinner row built in getView.
        val view = createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item)
        val industry = getItem(position) as Industry
        return bindData(industry, view)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = createViewFromResource(convertView, parent, layoutResource)
        val industry = getItem(position) as Industry
        return bindData(industry, view)
    }

    override fun getFilter(): Filter {

        return nameFilter
    }

    /**
     * Reuses convertView when the caller passes one, so recycled rows are not inflated again. New
     * rows are inflated without attaching to parent, because the AdapterView adds them itself.
     */
    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {

        val context = parent.context;

        val view: View
        val text: TextView

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false)
        } else {
            view = convertView
        }

        try {
            // With textViewResourceId 0, the row's root view must itself be a TextView. Any other
            // root raises ClassCastException, which the catch below turns into
            // IllegalStateException.
            if (textViewResourceId == 0) {
                text = view as TextView
            } else {
                text = view.findViewById(textViewResourceId)

                // A non-zero id that is absent from the row fails at once, and the message names
                // the missing resource.
                if (text == null) {
                    throw RuntimeException(
                            "Failed to find view with ID "
                                    + context.getResources().getResourceName(textViewResourceId)
                                    + " in item layout")
                }
            }
        } catch (ex: ClassCastException) {
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", ex)
        }

        return text
    }

    private fun bindData(value: Industry, view: TextView): TextView {

        view.setText(getDisplayValue(value))

        return view
    }

    private fun getDisplayValue(value: Industry): String {

        val displayValue: String
        // When name is non-null the label comes from getLocalizedName, not from name itself. When
        // name is null, industryId is shown instead, so an industry with id 7 displays as "7".
        if (value.name != null) {
            displayValue = AppUtils.capitalize(value.getLocalizedName(context))
        } else {
            displayValue = value.industryId.toString()
        }

        return displayValue
    }

    private var nameFilter: Filter = object: Filter() {
        override fun convertResultToString(resultValue: Any): CharSequence {

            return getDisplayValue(resultValue as Industry)
        }

        override fun performFiltering(constraint: CharSequence): FilterResults {

            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            // The safe cast yields null for any result that is not an ArrayList of industries, and
            // then nothing changes.
            val industries = results.values as? ArrayList<Industry>

            if (results.count > 0 && industries != null) {

                // Clears the adapter, then adds every filtered industry back in order, notifying
                // after each add.
                clear()

                for (industry in industries) {

                    add(industry)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Returns the same text a row shows for this position, for callers that need the label without
     * a view.
     */
    fun getItemDisplayName(position: Int): String {

        val industry = getItem(position) as Industry
        return getDisplayValue(industry)
    }

    fun getNameFilter(): Filter {
        return nameFilter
    }

    fun setNameFilter(nameFilter: Filter) {
        this.nameFilter = nameFilter
    }
}
