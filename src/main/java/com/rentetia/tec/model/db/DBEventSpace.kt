/*
 * Realm-persisted record of one event space, keyed by itemId, which ties descriptive text and
 * photo URLs to a centre and a city through numeric ids.
 */
package com.rentetia.tec.model.db

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBEventSpace : RealmModel {
    @PrimaryKey var itemId = ""
    var eventSpaceDesc : String? = ""
    var type : String? = ""
    var size : String? = ""
    var capacity : String? = ""
    /**
     * Null until a list is assigned.
     */
    var photoUrls : RealmList<String>? = null
    var centreId : Int = 0
    var cityId : Int = 0
    var eventManagerEmail : String? = ""
    var centreAddress : String? = ""
    var sequence: Int? = 0
    var level : Int? = 0
}
