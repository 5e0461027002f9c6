/*
 * Stores a city in Realm under a string cityCode, built from a CityCentresResponse plus a country
 * code passed in by the caller. Display names are resolved the same way City resolves them: a
 * matching string resource first, then the stored name.
 */
package com.rentetia.tec.model.db

import android.content.Context
import com.rentetia.tec.retrofit.response.CityCentresResponse
import com.rentetia.tec.utils.AppUtils
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Locale

@RealmClass
open class CityV2() : RealmModel {
    @PrimaryKey var cityCode: String = ""
    var countryCode: String = ""
    var name: String = ""
    var timeZone: TimeZone? = TimeZone()

    /**
     * Each null from the response becomes an empty string or a fresh TimeZone, so this constructor
     * never leaves a field null; a missing cityCode still becomes the empty primary key.
     */
    constructor(cityCentresResponse: CityCentresResponse, countryCode: String?): this() {
        this.cityCode = cityCentresResponse.cityCode ?: ""
        this.countryCode = countryCode ?: ""
        this.name = cityCentresResponse.name ?: ""
        this.timeZone = cityCentresResponse.timeZone ?: TimeZone()
    }

    // Uses a string resource named after the city if one exists, otherwise the stored name
    fun getLocalizedName(context: Context): String {
        val resKey: String = getResourceKey(name)
        val resID =
            context.resources.getIdentifier(resKey, "string", context.packageName)
        // A resID of 0 means no string resource matched the derived key.
        return if (resID != 0) {
            AppUtils.capitalize(context.resources.getString(resID))
        } else {
            AppUtils.capitalize(this.name)
        }
    }

    private fun getResourceKey(name: String): String {
        // Spaces become underscores and letters are lowercased with the default locale, so "San
        // Jose" looks up san_jose.
        return name.replace(" ", "_").lowercase(Locale.getDefault())
    }
}
