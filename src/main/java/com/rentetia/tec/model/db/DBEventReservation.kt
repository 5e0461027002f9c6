/*
 * Realm-stored event ticket reservation keyed by bar code, linking order, holder and quantity to a
 * DBLiteEvent.
 */
package com.rentetia.tec.model.db

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class DBEventReservation() : RealmModel {
    @PrimaryKey
    var barCode: String = ""
    var orderId: String = ""
    var userId: String = ""
    var ticketHolderName: String = ""
    var email: String = ""
    var quantity: Int = 0
    /**
     * Starts as a new DBLiteEvent rather than null, so a fresh reservation holds an event object
     * before one is assigned.
     */
    var event: DBLiteEvent? = DBLiteEvent()
    override fun toString() = "DBEventReservation(" +
        "barCode='$barCode', orderId='$orderId', userId='$userId'" +
        ", ticketHolderName='$ticketHolderName', email='$email', quantity=$quantity" +
        ", event=$event)"
}
