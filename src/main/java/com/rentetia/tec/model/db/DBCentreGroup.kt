/*
 * Realm-stored record of one centre group: identifiers, location, localized names and addresses in
 * several language variants, contact details, size figures and two coordinate pairs. It only holds
 * data, and every field except the key is nullable, so values missing from the source stay null
 * rather than taking defaults.
 */
package com.rentetia.tec.model.db

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBCentreGroup() : RealmModel {
    /**
     * Realm's primary key, so at most one stored object exists per id; the empty default lets the
     * no-argument constructor Realm needs build an instance before the real id is set.
     */
    @PrimaryKey
    var id: String = ""
    var status: String? = null
    var zipCode: String? = null
    var citySlug: String? = null
    var cityId: String? = null
    var countryCode: String? = null
    var newCentreCodesForMtCore: String? = null
    var tecTacCodeMappingForMtCore: String? = null
    var newCentreCodesForVoCwCheckout: String? = null
    /**
     * Unlike the single string field above it, this holds the codes as a Realm list of separate
     * strings.
     */
    var centreCodesForVoCwCheckout: RealmList<String>? = null
    var localizedName: String? = null
    var localizedNameCn: String? = null
    var localizedNameKr: String? = null
    var localizedNameZh: String? = null
    var localizedNameJp: String? = null
    var displayAddress: String? = null
    var displayAddressKr: String? = null
    var displayAddressCn: String? = null
    var displayAddressZh: String? = null
    var displayAddressJp: String? = null
    var vrTourLink: String? = null
    var displayPhone: String? = null
    var displayEmail: String? = null
    var slug: String? = null
    var currencyIsoCode: String? = null
    var noOfMeetingRoom: Double? = null
    var netSizeSqM: Double? = null
    var netSizeSqFt: Double? = null
    var noOfFloors: Double? = null
    var addressLevel: String? = null
    var displayAddressWithLevel: String? = null
    var displayAddressWithLevelKr: String? = null
    var displayAddressWithLevelCn: String? = null
    var displayAddressWithLevelJp: String? = null
    var displayAddressWithLevelZh: String? = null
    var chinaCoordinatesLat: Double? = null
    var chinaCoordinatesLng: Double? = null
    var mapboxCoordinatesLat: Double? = null
    var mapboxCoordinatesLng: Double? = null
    var isDeleted: Boolean? = null
}
