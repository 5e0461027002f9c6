/*
 * Holds a client's id, industry id and name and lets Android rebuild it from a Parcel through
 * CREATOR. The Parcel constructor must read the fields in the order writeToParcel writes them:
 * string, int, string.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class SearchProfileClientModel(
        var clientId  : String? = "",
        var industryId: Int = 0,
        var name      : String? = ""
): Parcelable {
    constructor(parcel: Parcel): this (
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()
    )

    /**
     * Changing this order without changing the Parcel constructor makes the values land in the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeInt(industryId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<SearchProfileClientModel> {
        override fun createFromParcel(parcel: Parcel): SearchProfileClientModel {
            return SearchProfileClientModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchProfileClientModel?> {
            return  arrayOfNulls(size)
        }
    }
}
