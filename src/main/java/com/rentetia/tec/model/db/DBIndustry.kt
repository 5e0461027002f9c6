/*
 * Realm record pairing an industry id with its name.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBIndustry() : RealmModel {

    @PrimaryKey var industryId : Int = 0
    var name : String = ""

    /**
     * Realm uses the empty primary constructor; this one builds filled instances.
     */
    constructor(industryId: Int, name: String) : this() {
        this.name = name
        this.industryId = industryId
    }
}
