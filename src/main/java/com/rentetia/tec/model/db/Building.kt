/*
 * Realm model of a building. The class is open so Realm can subclass it with its generated proxy,
 * and buildingId, as primary key, is unique among stored buildings. Unset numbers default to zero
 * and address to a fresh GeneralAddress.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A building as listed by GET /api/v1/Buildings. The fields are those of the Realm schema
 * (io.realm com_rentetia_tec_model_db_BuildingRealmProxyInterface); name is optional since
 * migration 2.
 */
@RealmClass
open class Building : RealmModel {
    @PrimaryKey var buildingId: Int = 0
    var name: String? = ""
    var countryId: Int = 0
    var cityId: Int = 0
    var isActive: Boolean = false
    var latitude: Float = 0f
    var longitude: Float = 0f
    var address: GeneralAddress? = GeneralAddress()

    override fun toString(): String {
        return "Building(buildingId=$buildingId, name=$name, countryId=$countryId, cityId=$cityId, isActive=$isActive, latitude=$latitude, longitude=$longitude, address=$address)"
    }
}
