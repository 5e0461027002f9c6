/*
 * Groups a city's code, name and time zone with its list of centres, and parcels the whole tree so
 * it can pass between Android components.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.rentetia.tec.model.db.TimeZone

@Keep
data class CityCentresResponse(
    var cityCode: String?,
    var name: String?,
    var timeZone: TimeZone?,
    var centres:List<CentreV2Response>?
): Parcelable {

    /**
     * Reads in the same order writeToParcel writes. The centres list is rebuilt through
     * CentreV2Response's CREATOR, one parcel constructor call per element.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(TimeZone::class.java.classLoader),
        parcel.createTypedArrayList(CentreV2Response)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityCode)
        parcel.writeString(name)
        parcel.writeParcelable(timeZone, flags)
        // Each centre is written by its own writeToParcel. A null list reads back as null.
        parcel.writeTypedList(centres)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityCentresResponse> {
        override fun createFromParcel(parcel: Parcel): CityCentresResponse {
            return CityCentresResponse(parcel)
        }

        override fun newArray(size: Int): Array<CityCentresResponse?> {
            return arrayOfNulls(size)
        }
    }
}
