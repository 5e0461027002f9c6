/*
 * Realm record holding an event's id, name, venue and start and end dates, all stored as strings.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBLiteEvent : RealmModel {
    @PrimaryKey var eventId : String = ""
    var name : String = ""
    var venue : String? = ""
    var startDate : String = ""
    var endDate : String = ""
}
