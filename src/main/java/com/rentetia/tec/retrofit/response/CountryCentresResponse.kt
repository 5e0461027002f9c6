/*
 * Holds one country's centre details and its cities, and passes them between Android components as
 * a Parcel. The secondary constructor reads the fields in the same order that writeToParcel writes
 * them. CREATOR hands that constructor to the framework when the object is unparceled, and each
 * city is rebuilt through CityCentresResponse's own creator.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable

data class CountryCentresResponse(
    var countryCode: String?,
    var name: String?,
    var defaultCurrencyCode: String?,
    var defaultLanguageCode: String?,
    var cities: List<CityCentresResponse>?
) : Parcelable {
    /**
     * Reads must follow the write order exactly, because a Parcel holds no field names; reordering
     * either side shifts every string into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(CityCentresResponse)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryCode)
        parcel.writeString(name)
        parcel.writeString(defaultCurrencyCode)
        parcel.writeString(defaultLanguageCode)
        parcel.writeTypedList(cities)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryCentresResponse> {
        override fun createFromParcel(parcel: Parcel): CountryCentresResponse {
            return CountryCentresResponse(parcel)
        }

        override fun newArray(size: Int): Array<CountryCentresResponse?> {
            return arrayOfNulls(size)
        }
    }
}
