/*
 * Holds one participant of a booking and lets Android pass it between components as a Parcelable.
 * The secondary constructors fill in the current time as the creation date, and the four-argument
 * form also uses an empty id. writeToParcel and the Parcel constructor must keep the same field
 * order, because fields are read back by position.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.utils.readDate
import com.rentetia.tec.utils.writeDate
import java.util.Date

class BookingParticipant : Parcelable {

    val id: String?
    val type: String
    val firstName: String?
    val lastName: String?
    val email: String?
    val fullName: String
        get() = "${firstName.orEmpty()} ${lastName.orEmpty()}"
    /**
     * Maps an empty id to null, so participants built with the four-argument constructor report no
     * user.
     */
    val userId: String?
        get() = if (!id.isNullOrEmpty()) id else null
    val userEmail: String?
        get() = if (!email.isNullOrEmpty()) email else null

    val creationDate: Date

    constructor(id: String?, type: String, firstName: String?, lastName: String?, email: String?, creationDate: Date) {
        this.id = id
        this.type = type
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
        this.creationDate = creationDate
    }

    /**
     * Reads fields in writeToParcel's order. A null id or type becomes an empty string, and a
     * missing date becomes the current time.
     */
    constructor(`in`: Parcel) : this(
        `in`.readString() ?: "",
        `in`.readString() ?: "",
        `in`.readString(),
        `in`.readString(),
        `in`.readString(),
        `in`.readDate() ?: Date()
    )

    constructor(id: String?, type: String, firstName: String?, lastName: String?, email: String?) :
        this(id, type, firstName, lastName, email, Date())

    constructor(type: String, firstName: String?, lastName: String?, email: String?) :
        this("", type, firstName, lastName, email, Date())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeDate(creationDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingParticipant> {
        override fun createFromParcel(parcel: Parcel): BookingParticipant {
            return BookingParticipant(parcel)
        }

        override fun newArray(size: Int): Array<BookingParticipant?> {
            return arrayOfNulls(size)
        }
    }

}
