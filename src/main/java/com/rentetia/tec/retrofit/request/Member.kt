/*
 * Member record passed between screens as a Parcelable. profileId is not a constructor parameter.
 * It is therefore written last and read back in the Parcel constructor's body, after the four
 * constructor fields.
 */
package com.rentetia.tec.retrofit.request

import android.os.Parcel
import android.os.Parcelable

/**
 * A TEC member taking part in a day-office booking: an entry of GET DayOfficeBookings/members and
 * of the members sent with a booking. id is the member's user id.
 */
class Member(
    var id: String?,
    var firstName: String,
    var lastName: String,
    var email: String?
) : Parcelable {

    var profileId: String? = null

    /**
     * Empty member with no id and blank names, for code that fills the fields afterwards.
     */
    constructor() : this(null, "", "", null)

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString()
    ) {
        profileId = parcel.readString()
    }

    /**
     * Joins the names with one space, so "Ann" and "Lee" give "Ann Lee".
     */
    fun getFullName(): String {
        return "$firstName $lastName"
    }

    /** The same text as getFullName(), for callers that read it as a property. */
    val fullName: String
        /**
         * Without the renamed getter, this property's JVM getter would clash with getFullName().
         */
        @JvmName("fullNameValue") get() = getFullName()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(profileId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            return Member(parcel)
        }

        override fun newArray(size: Int): Array<Member?> {
            return arrayOfNulls(size)
        }
    }
}
