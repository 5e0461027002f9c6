package com.rentetia.tec.model

import android.content.Context

import com.rentetia.tec.model.db.City

import java.util.Locale

/**
 * The id, name, code and country id are copied from city at construction; reassigning city later
 * leaves them unchanged.
 */
class MemberReferralCity(city: City, var countryName: String) {

    var city: City = city

    var cityId: Int = city.cityId

    var cityName: String = city.name

    var code: String = city.code

    var countryId: Int = city.countryId

    init {
        // These cities are grouped under China
        when (city.name) {
            "Taipei", "Macau", "Hong Kong" -> this.countryName = "China"
            else -> this.countryName = countryName
        }
    }

    /**
     * For mapping country names to localized country name
     */
    fun getLocalizedCountryName(context: Context): String {
        var resourceKey = getResourceKey(countryName)
        // getIdentifier returns 0 when no string has that name; the unlocalized countryName is
        // then returned as is.
        val resourceId = context.resources.getIdentifier(resourceKey, "string", context.packageName)
        var localizedCountryName = countryName
        if (resourceId != 0) {
            localizedCountryName = context.resources.getString(resourceId)
        }
        return localizedCountryName
    }

    /**
     * For mapping city names to localized city names
     */
    fun getLocalizedCityName(context: Context): String {
        val resourceKey = getResourceKey(cityName)
        val resourceId = context.resources.getIdentifier(resourceKey, "string", context.packageName)
        var localizedCityName = cityName
        if (resourceId != 0) {
            localizedCityName = context.resources.getString(resourceId)
        }
        return localizedCityName
    }

    /**
     * Both country and city names start with lowercase letter and underscore used inplace of the spaces
     */
    private fun getResourceKey(name: String): String {
        // Example: "Hong Kong" becomes "hong_kong", the string resource name looked up above.
        return name.replace(" ", "_").lowercase(Locale.getDefault())
    }
}
