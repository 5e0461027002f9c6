/*
 * Supplies BaseArrayAdapter with each string, unchanged, as its label in edit-profile lists.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

open class EditProfileStringArrayAdapter(context: Context, resource: Int, objects: List<String>)
    : BaseArrayAdapter<String>(context, resource, objects){

    /**
     * A null entry is shown as an empty string.
     */
    override fun getDisplayValue(value: String?): String {

        var displayValue: String = ""

        if(value != null) {

            displayValue = value
        }

        return displayValue
    }

}
