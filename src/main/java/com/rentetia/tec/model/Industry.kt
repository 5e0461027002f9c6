package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.model.db.DBIndustry

/**
 * Model for Industry of the Company
 * toDBIndustry: Converts into DBIndustry
 * getLocalizedName: Gets the localized name of an Industry
 *                   These names come from the string resources under the id industry_<Industry name> eg. industry_Education
 * getResourceKey: gets the resource key
 */
data class Industry(
        var industryId: Int,
        var name: String = ""
) {
    constructor(dbIndustry: DBIndustry): this(dbIndustry.industryId, dbIndustry.name)


    fun toDBIndustry(): DBIndustry {
        // Builds a new DBIndustry on each call, so later edits to either object are not shared.
        val dbIndustry = DBIndustry()
        dbIndustry.industryId = industryId
        dbIndustry.name = name

        return dbIndustry
    }

    /**
     * Function to get the localized name through string resources
     * @param context Current Context
     * @return localized name if possible, the existing name if not
     */
    fun getLocalizedName(context: Context): String {
        val resourceKey = getResourceKey(name)
        // getIdentifier returns 0 when no string resource matches. The stored name is then shown
        // untranslated.
        var id = context.resources.getIdentifier(resourceKey, "string", context.packageName);
        return if(id != 0) context.resources.getString(id) else name
    }

    /**
     * Function to get localization key
     * @param name Industry name eg. Technology
     */
    private fun getResourceKey(name: String): String {
        // Plain concatenation, so the name must match the resource suffix exactly, including case,
        // e.g. "Education" gives "industry_Education".
        return "industry_" + name
    }
}
