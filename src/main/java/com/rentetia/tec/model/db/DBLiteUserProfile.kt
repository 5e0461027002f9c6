/*
 * Realm record of a user profile's centre, city and client references, all nullable.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBLiteUserProfile : RealmModel {
    /**
     * Nullable, so one stored row may have a null key.
     */
    @PrimaryKey var profileId : String? = null
    var centreId : Int? = null
    var cityId : Int? = null
    var cityCode : String? = null
    var centreCode : String? = null
    var clientId : String? = null
}
