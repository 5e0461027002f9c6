/*
 * Describes one ticket type of an event, stored by Realm and parceled inside Event's ticket list.
 * The price is stored raw and read back divided by 100, and the Parcel round trip depends on that
 * scaling.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class EventTicket() : RealmModel, Parcelable {
    var name: String = ""
    var description: String? = ""
    var totalQuantity: Int = 0
    var saleStartDate: String = ""
    var saleEndDate: String = ""
    var availableQuantity: Int = 0

    // The stored value is divided by 100 when read
    var price: Double = 0.0
        set(value) {
            field = value
        }
        get() {
            // For example, a stored 2500 reads as 25.0.
            return field / 100
        }

    // Restores the parceled fields; the price was written already divided by 100
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        description = parcel.readString()
        // Multiplying by 100 undoes the getter's division before the setter stores the value. A
        // stored 2500 goes out as 25.0 and comes back as 2500.
        price = parcel.readDouble() * 100
        totalQuantity = parcel.readInt()
        availableQuantity = parcel.readInt()
        saleStartDate = parcel.readString() ?: ""
        saleEndDate = parcel.readString() ?: ""
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeInt(totalQuantity)
        parcel.writeInt(availableQuantity)
        parcel.writeString(saleStartDate)
        parcel.writeString(saleEndDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventTicket> {
        override fun createFromParcel(parcel: Parcel): EventTicket {
            return EventTicket(parcel)
        }

        override fun newArray(size: Int): Array<EventTicket?> {
            return arrayOfNulls(size)
        }
    }
}
