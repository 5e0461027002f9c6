/*
 * Carries a user's id, names, job title and picture URL through a Parcel as five strings, written
 * and read in the same order, and builds a display name from the two name fields.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class SearchProfileUserModel(
        var userId      : String? = "",
        var firstName          : String? = "",
        var lastName          : String? = null,
        var jobTitle   : String? = null,
        var pictureUrl  : String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this (
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    /**
     * orEmpty turns a null name into an empty string, so the space is always there: firstName
     * "Ana" with lastName null gives "Ana ", and two nulls give " ".
     */
    val nFullName get() = "${firstName.orEmpty()} ${lastName.orEmpty()}"

    /**
     * Keep this order in step with the five reads in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(jobTitle)
        parcel.writeString(pictureUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchProfileUserModel> {
        override fun createFromParcel(parcel: Parcel): SearchProfileUserModel {
            return SearchProfileUserModel(parcel)
        }

        override fun newArray(size: Int): Array<SearchProfileUserModel?> {
            return arrayOfNulls(size)
        }
    }
}
