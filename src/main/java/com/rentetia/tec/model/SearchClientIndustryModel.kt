/*
 * Pairs an industry id with a nullable name and parcels them as one int followed by one string.
 * The Parcel constructor reads them back in that same order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class SearchClientIndustryModel(
        var industryId: Int,
        var name: String?) : Parcelable {

    /**
     * The no-argument form gives id 0 and an empty, not null, name.
     */
    constructor() : this(0,
                         "")

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(industryId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchClientIndustryModel> {
        override fun createFromParcel(parcel: Parcel): SearchClientIndustryModel {
            return SearchClientIndustryModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchClientIndustryModel?> {
            return arrayOfNulls(size)
        }
    }
}
