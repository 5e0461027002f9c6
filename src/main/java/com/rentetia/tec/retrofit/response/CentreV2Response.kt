/*
 * Describes one centre's code, names, contact email, address, phone and coordinates, and makes it
 * Parcelable so it can be passed between Android components. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two must be changed together.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.rentetia.tec.model.db.GeneralAddress

@Keep
data class CentreV2Response(
    var centreCode: String,
    var name: String?,
    var localName: String?,
    var opsEmail: String?,
    var address: GeneralAddress?,
    var phoneNumber: String?,
    var longitude: Float?,
    var latitude: Float?
) : Parcelable {
    /**
     * A null centreCode reads back as an empty string, and a null longitude or latitude comes back
     * as 0f, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(GeneralAddress::class.java.classLoader),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(centreCode)
        parcel.writeString(name)
        parcel.writeString(localName)
        parcel.writeString(opsEmail)
        parcel.writeParcelable(address, flags)
        parcel.writeString(phoneNumber)
        // Null coordinates are written as 0f because writeFloat cannot hold null.
        parcel.writeFloat(longitude ?: 0f)
        parcel.writeFloat(latitude ?: 0f)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CentreV2Response> {
        override fun createFromParcel(parcel: Parcel): CentreV2Response {
            return CentreV2Response(parcel)
        }

        override fun newArray(size: Int): Array<CentreV2Response?> {
            return arrayOfNulls(size)
        }
    }

}
