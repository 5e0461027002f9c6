/*
 * Holds a user's profile, client, centre and city identifiers, built from a JSON object or a
 * DBLiteUserProfile and copied back into a fresh DBLiteUserProfile field by field.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.db.DBLiteUserProfile

import org.json.JSONObject

data class LiteUserProfile(
        var profileId: String?,
        var clientId: String?,
        var centreId: Int?,
        var centreCode: String?,
        var cityId: Int?,
        var cityCode: String?
) {
    /**
     * org.json's optString gives an empty string and optInt gives 0 for an absent key, so this
     * path leaves no field null; a missing CentreId becomes 0.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("ProfileId"),
            jsonObject.optString("ClientId"),
            jsonObject.optInt("CentreId"),
            jsonObject.optString("CentreCode"),
            jsonObject.optInt("CityId"),
            jsonObject.optString("CityCode"))

    constructor(dbLiteUserProfile: DBLiteUserProfile) : this(dbLiteUserProfile.profileId, dbLiteUserProfile.clientId, dbLiteUserProfile.centreId, dbLiteUserProfile.centreCode, dbLiteUserProfile.cityId, dbLiteUserProfile.cityCode)

    /**
     * Each call builds a new entity.
     */
    fun toDBLiteUserProfile(): DBLiteUserProfile {
        val liteUserProfile = DBLiteUserProfile()
        liteUserProfile.profileId = this.profileId
        liteUserProfile.clientId = this.clientId
        liteUserProfile.centreId = this.centreId
        liteUserProfile.centreCode = this.centreCode
        liteUserProfile.cityCode = this.cityCode
        liteUserProfile.cityId = this.cityId
        return liteUserProfile
    }
}
