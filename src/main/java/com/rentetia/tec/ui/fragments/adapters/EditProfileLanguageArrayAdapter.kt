/*
 * Supplies BaseArrayAdapter with each Language's name as its label in edit-profile lists.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

import com.rentetia.tec.model.Language

open class EditProfileLanguageArrayAdapter(context: Context, resource: Int, objects: List<Language>)
    : BaseArrayAdapter<Language>(context, resource, objects) {

    /**
     * Returns an empty string when the language or its name is null, so labels are never null.
     */
    override fun getDisplayValue(value: Language?): String {

        var displayValue: String = ""

        if(value != null) {

            val name = value.name

            if(name != null) {

                displayValue = name
            }
        }

        return displayValue
    }
}
