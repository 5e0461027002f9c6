/*
 * Stores a country in Realm under a string countryCode, the value CityV2 records hold in their own
 * countryCode field.
 */
package com.rentetia.tec.model.db

import com.rentetia.tec.retrofit.response.CountryCentresResponse
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class CountryV2() : RealmModel {
    @PrimaryKey var countryCode: String = ""
    var name: String = ""
    var defaultCurrencyCode: String = ""
    var defaultLanguageCode: String = ""

    /**
     * Each null field in the response becomes an empty string, so a response without a code yields
     * a record keyed by the empty string.
     */
    constructor(countryCentresResponse: CountryCentresResponse): this() {
        this.countryCode = countryCentresResponse.countryCode ?: ""
        this.name = countryCentresResponse.name ?: ""
        this.defaultCurrencyCode = countryCentresResponse.defaultCurrencyCode ?: ""
        this.defaultLanguageCode = countryCentresResponse.defaultLanguageCode ?: ""
    }

}
