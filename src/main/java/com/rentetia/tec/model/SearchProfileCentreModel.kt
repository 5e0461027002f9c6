/*
 * Has the same fields and Parcel layout as SearchClientCentreModel: three int ids, then a nullable
 * name, written and read in that order. The CREATOR companion rebuilds instances from a Parcel.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class SearchProfileCentreModel(
        var centreId: Int,
        var cityId: Int,
        var countryId: Int,
        var name: String?) : Parcelable {

    constructor() : this(0,
            0,
            0,
            "")

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {
    }

    /**
     * This order defines the layout, so the Parcel constructor must read centreId, cityId and
     * countryId back in this sequence before the name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(centreId)
        parcel.writeInt(cityId)
        parcel.writeInt(countryId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchProfileCentreModel> {
        override fun createFromParcel(parcel: Parcel): SearchProfileCentreModel {
            return SearchProfileCentreModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchProfileCentreModel?> {
            return arrayOfNulls(size)
        }
    }
}
