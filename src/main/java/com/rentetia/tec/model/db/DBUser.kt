/*
 * Realm record of a user's identity, contact and role fields, keyed by userId.
 */
package com.rentetia.tec.model.db

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBUser : RealmModel {
    @PrimaryKey var userId : String = ""
    var firstName : String = ""
    var lastName : String = ""
    var localName : String = ""
    var additionalEmail : String = ""
    var email : String = ""
    var salutation : String = ""
    var jobTitle : String = ""
    var description : String = ""
    var accessibility : String = ""
    var vipLevel : String = ""
    var pictureUrl : String = ""
    var isTecStaff : String = ""
    var roles : String = ""
    /**
     * Links to DBLiteUserProfile objects rather than embedding copies; null until a list is
     * assigned.
     */
    var profiles : RealmList<DBLiteUserProfile>? = null
}
