/*
 * Wraps either a legacy City or a CityV2 behind one set of fields and keeps the source object for
 * localized names. Legacy items carry numeric ids and no country code, V2 items the reverse, and
 * isActive stays false for V2 items.
 */
package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.CityV2

/**
 * A unified class to hold City/CityV2.
 */
class CityItem {
    /** For legacy field city. */
    var cityId: Int? = null
    var countryId: Int? = null
    /** For new fields cityV2. */
    var countryCode: String? = null
    /** City code. */
    var code: String = ""
    var name: String = ""
    var isActive = false

    var city: City? = null
    var cityV2: CityV2? = null

    constructor(_city: City) {
        cityId = _city.cityId
        countryId = _city.countryId
        countryCode = null
        code = _city.code
        name = _city.name
        isActive = _city.isActive
        city = _city
    }

    constructor(_cityV2: CityV2) {
        cityId = null
        countryId = null
        countryCode = _cityV2.countryCode
        code = _cityV2.cityCode
        name = _cityV2.name
        cityV2 = _cityV2
    }

    /**
     * Returns -1 when cityId is null, as it is after the CityV2 constructor.
     */
    fun getCityIdValue() : Int = cityId ?: -1 // cityId or -1
    /**
     * Uses whichever source object was set, and falls back to the copied name when that object is
     * absent or its lookup yields null.
     */
    fun getLocalizedName(context: Context): String {
        return if (city != null) {
            city?.getLocalizedName(context) ?: name
        } else {
            cityV2?.getLocalizedName(context) ?: name
        }
    }
}
