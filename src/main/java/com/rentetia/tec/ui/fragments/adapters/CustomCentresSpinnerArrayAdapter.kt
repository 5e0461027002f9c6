/*
 * Adapts a list of Centre records for a Spinner, showing each one as a single line of text in both
 * the closed view and the dropdown. Both views reuse or inflate a layout, locate its TextView and
 * write the centre's display value into it.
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

import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.utils.AppUtils

class CustomCentresSpinnerArrayAdapter(context: Context, private val layoutResource: Int, private val textViewResourceId: Int = 0)
    : ArrayAdapter<Centre>(context, layoutResource) {

    /**
     * The dropdown uses the platform dropdown item layout, while getView uses the layout passed to
     * the constructor. Position must be in range, because a null item fails at the !! operator.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View { return bindData(getItem(position)!!, createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item)) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View { return bindData(getItem(position)!!, createViewFromResource(convertView, parent, layoutResource)) }

    override fun getFilter(): Filter { return nameFilter }

    var nameFilter: Filter = object : Filter() {
        override fun convertResultToString(resultValue: Any): CharSequence {
            return getDisplayValue(resultValue as Centre) }

        // Returns results whose values are null, so publishResults returns at the as? cast and the
        // adapter's contents stay unchanged.
        override fun performFiltering(constraint: CharSequence): FilterResults { return FilterResults() }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val filteredList = results.values as? ArrayList<Centre> ?: return
            if (results.count > 0) {
                clear()
                for (c in filteredList) {
                    add(c)
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        val context = parent.context
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false)
        try {
            // A textViewResourceId of 0 means the layout root must itself be a TextView. Any other
            // id is searched for inside the layout, and if it is not found a RuntimeException is
            // thrown.
            return if (textViewResourceId == 0) {
                view as TextView
            } else {
                view.findViewById(textViewResourceId) ?: throw RuntimeException("Failed to find view with ID ${context.resources.getResourceName(textViewResourceId)} in item layout")
            }
        } catch (ex: ClassCastException) {
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", ex)
        }
    }

    private fun bindData(value: Centre, view: TextView): TextView {
        view.text = getDisplayValue(value)
        return view
    }

    /**
     * When name is non-null, the capitalized centreName is shown; otherwise the code is shown as
     * text.
     */
    private fun getDisplayValue(value: Centre) = if (value.name != null) AppUtils.capitalize(value.centreName) else "${value.code}"

    fun getItemDisplayName(position: Int) = getDisplayValue(getItem(position)!!)

}
