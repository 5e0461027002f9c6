/*
 * Fills a two-line row with a DeviceSpec's name and value. It reuses the row the list hands back
 * and inflates the given resource only when there is none.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.model.DeviceSpec

/**
 * One row per DeviceSpec, in the order added. The row layout shows the name in
 * android.R.id.text1 and the value in android.R.id.text2.
 */
class DeviceSettingsListAdapter(context: Context, private val resource: Int) :
    ArrayAdapter<DeviceSpec>(context, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // With attachToRoot false, the list adds the row itself while the parent still supplies
        // its LayoutParams. The layout must hold both text1 and text2.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(resource, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(android.R.id.text1).text = item?.name
        view.findViewById<TextView>(android.R.id.text2).text = item?.value
        return view
    }
}
