/*
 * Supplies BaseArrayAdapter with each Industry's localized name as its label in edit-profile
 * lists.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

import com.rentetia.tec.model.Industry

open class EditProfileIndustryArrayAdapter(context: Context, resource: Int, objects: List<Industry>)
    : BaseArrayAdapter<Industry>(context, resource, objects) {

    /**
     * A null industry or a null localized name yields an empty string. Unlike the spinner adapter,
     * there is no capitalisation and no id fallback.
     */
    override fun getDisplayValue(value: Industry?): String {

        var displayValue: String = ""

        if(value != null) {

            val localizedName = value.getLocalizedName(context)

            if(localizedName != null) {

                displayValue = localizedName
            }
        }

        return displayValue
    }
}
