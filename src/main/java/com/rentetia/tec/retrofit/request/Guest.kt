/*
 * Guest record that can be passed between screens as a Parcelable; writeToParcel and the Parcel
 * constructor use the same order: first name, last name, email.
 */
package com.rentetia.tec.retrofit.request

import android.os.Parcel
import android.os.Parcelable

/**
 * A guest (not a TEC member) taking part in a day-office booking.
 */
class Guest(
    var firstName: String,
    var lastName: String,
    var email: String?
) : Parcelable {

    /**
     * Joins the names with one space, so "Ann" and "Lee" give "Ann Lee"; an empty last name leaves
     * a trailing space.
     */
    val fullName: String
        get() = "$firstName $lastName"

    /**
     * A missing name reads back as an empty string, keeping both name fields non-null; email stays
     * nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Guest> {
        override fun createFromParcel(parcel: Parcel): Guest {
            return Guest(parcel)
        }

        override fun newArray(size: Int): Array<Guest?> {
            return arrayOfNulls(size)
        }
    }
}
