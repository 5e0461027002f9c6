/*
 * Carries a centre's id, city and country ids, and name as a Parcelable data class. The three ints
 * and the nullable name are written and read back in one fixed order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class SearchClientCentreModel(
        var centreId: Int,
        var cityId: Int,
        var countryId: Int,
        var name: String?) : Parcelable {

    constructor() : this(0,
            0,
            0,
            "")

    /**
     * Reads must follow writeToParcel's order exactly; swapping any two readInt calls would
     * silently swap the ids, since all three are Int.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(centreId)
        parcel.writeInt(cityId)
        parcel.writeInt(countryId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchClientCentreModel> {
        override fun createFromParcel(parcel: Parcel): SearchClientCentreModel {
            return SearchClientCentreModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchClientCentreModel?> {
            return arrayOfNulls(size)
        }
    }
}
