/*
 * Copies the country string at the clicked position into the company country dropdown of the
 * company-profile editing fragment.
 */
package com.rentetia.tec.ui.fragments

import android.view.View
import android.widget.AdapterView

class CountryOfOriginItemClickListener(
    private val countryList: List<String>,
    private val fragment: EditProfileCompanyProfileFragment,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes countryList directly, so the list order must match the adapter's.
        val countryName = countryList[position]
        fragment.companyCountryDropdownView.setValue(countryName)
    }
}
