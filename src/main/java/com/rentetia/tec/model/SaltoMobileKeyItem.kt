/*
 * Holds a mobile key with its profile id and expiry date, and moves it between Android components
 * as a Parcel. The fields are written and read back in the same order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.utils.readDate
import com.rentetia.tec.utils.writeDate
import java.util.Date

open class SaltoMobileKeyItem(var profileId: String,
                              var mobileKey: String,
                              var expirationDate: Date?) : Parcelable {

    constructor() : this("", "", Date())

    /**
     * The read order must match writeToParcel. A null string becomes empty, and a null date from
     * readDate becomes the current time.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readDate() ?: Date()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(profileId)
        parcel.writeString(mobileKey)
        parcel.writeDate(expirationDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SaltoMobileKeyItem> {
        override fun createFromParcel(parcel: Parcel): SaltoMobileKeyItem {
            return SaltoMobileKeyItem(parcel)
        }

        override fun newArray(size: Int): Array<SaltoMobileKeyItem?> {
            return arrayOfNulls(size)
        }
    }
}
