/*
 * Carries a time zone's display name, standard name and base UTC offset, all as nullable strings.
 * It is Parcelable: writeToParcel and the Parcel constructor handle the three fields in the same
 * fixed order, and the CREATOR companion rebuilds instances from a parcel.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class TimeZone(val displayName: String?, val standardName: String?, val baseUtcOffset: String?) :
    Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(standardName)
        parcel.writeString(baseUtcOffset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeZone> {
        override fun createFromParcel(parcel: Parcel): TimeZone {
            return TimeZone(parcel)
        }

        override fun newArray(size: Int): Array<TimeZone?> {
            return arrayOfNulls(size)
        }
    }

}
