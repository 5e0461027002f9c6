/*
 * Parcelable details of an availability condition: three optional strings and two flags, read back
 * in the order writeToParcel writes them.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Details of an availability condition.
 */
class AvailabilityConditionDetails() : Parcelable {
    var from: String? = null
    var to: String? = null
    var closureType: String? = null;
    var canBook:Boolean = false;
    var canWalkIn:Boolean = false;

    constructor(parcel: Parcel) : this() {
        // A null string read back becomes empty, so a null from, to or closureType comes back as
        // an empty string after a round trip.
        from = parcel.readString() ?: "";
        to =  parcel.readString() ?: "";
        closureType =  parcel.readString() ?: "";
        canBook = parcel.readByte() != 0.toByte()
        canWalkIn = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeString(closureType)
        // True is written as 1 and false as 0; the reader treats any nonzero byte as true.
        parcel.writeByte(if (canBook) 1 else 0)
        parcel.writeByte(if (canWalkIn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object CREATOR : Parcelable.Creator<AvailabilityConditionDetails> {
        override fun createFromParcel(parcel: Parcel): AvailabilityConditionDetails {
            return AvailabilityConditionDetails(parcel)
        }

        override fun newArray(size: Int): Array<AvailabilityConditionDetails?> {
            return arrayOfNulls(size)
        }
    }


}
