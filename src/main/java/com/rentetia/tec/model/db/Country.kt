/*
 * Stores a country in Realm under a numeric countryId, the value City records hold in their
 * countryId field. The two-argument constructor sets only id and name; the code fields stay empty
 * strings.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Country() : RealmModel {
        @PrimaryKey var countryId: Int = 0
        var code: String = ""
        var name: String = ""
        var defaultCurrencyCode: String = ""
        var defaultLanguageCode: String = ""

    constructor(countryId: Int, name: String) : this() {
        this.countryId = countryId
        this.name = name
    }

    override fun toString(): String {
        return "Country(countryId=$countryId, code='$code', name='$name', defaultCurrencyCode='$defaultCurrencyCode', defaultLanguageCode='$defaultLanguageCode')"
    }

}
