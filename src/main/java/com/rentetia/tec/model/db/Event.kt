/*
 * Holds one event as a Realm-stored record that can also be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, and they hand
 * the address and each ticket to those classes' own Parcelable code. CREATOR routes unparceling to
 * that constructor. Small helpers turn nullable strings into empty strings and add up the tickets'
 * available quantities.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Event() : Parcelable, RealmModel {

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. A null read for one of the non-null strings becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this() {
        eventId = parcel.readString() ?: ""
        cityId = parcel.readInt()
        name = parcel.readString()
        description = parcel.readString()
        startDate = parcel.readString() ?: ""
        endDate = parcel.readString() ?: ""
        address = parcel.readParcelable(GeneralAddress::class.java.classLoader)
        imageUrl = parcel.readString()
        reservationUrl = parcel.readString()
        isSoldOut = parcel.readByte() != 0.toByte()
        // A null list written by writeTypedList comes back as null, so tickets then stays null
        // instead of becoming an empty list.
        parcel.createTypedArrayList(EventTicket.CREATOR)?.let {
            tickets = RealmList<EventTicket>().apply { addAll(it) }
        }
        categoryId = parcel.readString()
    }


    @PrimaryKey
    var eventId: String = ""
    var cityId: Int = 0
    var name: String? = ""
    var description: String? = ""
    var startDate: String = ""
    var endDate: String = ""
    var address: GeneralAddress? = GeneralAddress()
    var imageUrl: String? = ""
    var reservationUrl: String? = ""
    var isSoldOut: Boolean = false
    var tickets: RealmList<EventTicket>? = null
    var categoryId: String? = ""


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeInt(cityId)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeParcelable(address, flags)
        parcel.writeString(imageUrl)
        parcel.writeString(reservationUrl)
        parcel.writeByte(if (isSoldOut) 1 else 0)
        parcel.writeTypedList(tickets)
        parcel.writeString(categoryId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String =
        "Event(eventId='$eventId', cityId=$cityId, name='$name', description=$description, startDate='$startDate', endDate='$endDate', address=$address, imageUrl=$imageUrl, reservationUrl='$reservationUrl', isSoldOut=$isSoldOut, tickets=$tickets)"

    /**
     * Returns an empty string when name is null or empty, so callers get a non-null value.
     */
    fun getDisplayName() = if (name.isNullOrEmpty()) "" else name!!

    fun getReservationLink() = if (reservationUrl.isNullOrEmpty()) "" else reservationUrl!!

    /** getTicketLeft(), for callers that read it as a property. */
    val ticketLeft: Int
        /**
         * JvmName gives this getter its own JVM name, because the default one would clash with
         * getTicketLeft().
         */
        @JvmName("ticketLeftProperty") get() = getTicketLeft()
    /**
     * Adds availableQuantity over all tickets. For example, tickets with 3 and 5 give 8, and a
     * null or empty list gives 0.
     */
    fun getTicketLeft(): Int {
        var quantity = 0
        tickets?.map {
            quantity += it.availableQuantity
        }
        return quantity
    }

    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            return Event(parcel)
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }
}
