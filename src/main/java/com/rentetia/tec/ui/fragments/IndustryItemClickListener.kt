/*
 * Handles a click in the industry list by reloading that industry from the database by its id and
 * showing it, with its localized name, in the company industry dropdown.
 */
package com.rentetia.tec.ui.fragments

import android.view.View
import android.widget.AdapterView
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Industry

class IndustryItemClickListener(
    private val industryList: ArrayList<Industry>,
    private val fragment: EditProfileCompanyProfileFragment,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val industry = TecDatabase.getInstance().getIndustryByIndustryId(industryList[position].industryId)
        // Nothing changes if the id has no match in the database.
        if (industry != null) {
            fragment.companyIndustryDropdownView.setValue(industry, industry.getLocalizedName(fragment.activity!!))
        }
    }
}
