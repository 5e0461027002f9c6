/*
 * Spinner adapter base that draws every item, in both the closed view and the drop-down, as a
 * single TextView whose text comes from the subclass's getDisplayValue.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.rentetia.tec.R

abstract class BaseArrayAdapter<T>(context: Context, resource: Int, objects: List<T>) :
    ArrayAdapter<T>(context, resource, objects) {

    @Suppress("UNCHECKED_CAST")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Both views use the platform drop-down item layout, so the closed spinner looks like a
        // drop-down row.
        val view =
            createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item)
        return bindData(getItem(position) as T, view)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item)
        return bindData(getItem(position) as T, view)
    }

    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        val context = parent.context
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(layoutResource, parent, false)
        // A recycled view is reused as is, and an inflated layout root must be a TextView for this
        // cast to succeed.
        return view as TextView
    }

    private fun bindData(value: T, view: TextView): TextView {
        // A null display value shows as empty text. Text ending in an asterisk is drawn warm grey
        // and all other text black.
        val displayValue = getDisplayValue(value) ?: ""
        view.text = displayValue
        view.setTextColor(context.resources.getColor(if (displayValue.endsWith("*")) R.color.warm_grey else R.color.black))
        return view
    }

    abstract fun getDisplayValue(value: T?): String?
}
