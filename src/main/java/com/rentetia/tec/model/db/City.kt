/*
 * Stores a city in Realm under a numeric cityId, linked to a Country through countryId.
 * getLocalizedName turns the stored name into a resource key and capitalizes whichever text it
 * finds.
 */
package com.rentetia.tec.model.db

import android.content.Context
import com.rentetia.tec.utils.AppUtils
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Locale

@RealmClass
open class City() : RealmModel {
        /**
         * Realm keeps cityId unique per table and creates objects through the no-argument
         * constructor, so the defaults here are what an unset field holds.
         */
        @PrimaryKey var cityId: Int = 0
        var countryId: Int = 0
        var code: String = ""
        var name: String = ""
        var timeZone: TimeZone? = TimeZone()
        var isActive: Boolean = false

    constructor(cityId: Int, name: String) : this() {
        this.cityId = cityId
        this.name = name
    }

    override fun toString(): String {
        return "City(cityId=$cityId, countryId=$countryId, code='$code', name='$name', timeZone=$timeZone, isActive=$isActive)"
    }

    // Uses a string resource named after the city if one exists, otherwise the stored name
    fun getLocalizedName(context: Context): String {
        val resKey: String = getResourceKey(name)
        val resID =
            context.resources.getIdentifier(resKey, "string", context.packageName)
        // getIdentifier returns 0 when no string resource has that name, which selects the stored
        // name instead.
        if (resID != 0)
            return AppUtils.capitalize(context.resources.getString(resID))
        else
            return AppUtils.capitalize(this.name)
    }

    private fun getResourceKey(name: String): String {
        // For example "New York" becomes new_york; lowercasing follows the device's default
        // locale, so under some locales the key can differ.
        return name.replace(" ", "_").lowercase(Locale.getDefault())
    }

}
