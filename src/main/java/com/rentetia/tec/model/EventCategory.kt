/*
 * Models an event category with optional subcategories and maps its English name to a localized
 * string resource.
 */
package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.R

data class EventCategory(
    var id: String = "",
    var name: String = "",
    var subCategory: List<EventSubCategory>? = null
) {
    constructor(id: String, name: String) : this(id, name, null)

    /**
     * Several names share one resource. "Business Development" and "Business & Professional" both
     * map to the business string, and "Seasonal" and "Seasonal & Holiday" map to the seasonal one.
     * Any unmatched name is returned unchanged.
     */
    fun getLocalisedName(context: Context) : String {
        return when (name) {
            "Business Development" -> context.resources.getString(R.string.event_category_business_n_professional)
            "Seasonal" -> context.resources.getString(R.string.event_category_seasonal_event)
            "Other"-> context.resources.getString(R.string.event_category_others)
            "Business & Professional" -> context.resources.getString(R.string.event_category_business_n_professional)
            "Food & Drink" -> context.resources.getString(R.string.event_category_food_n_drink)
            "Health & Wellness" -> context.resources.getString(R.string.event_category_health_n_wellness)
            "Seasonal & Holiday" -> context.resources.getString(R.string.event_category_seasonal_event)
            else -> name
        }
    }
}
