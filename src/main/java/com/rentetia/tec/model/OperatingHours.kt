/*
 * Holds a pair of nullable opening and closing strings that travel as a Parcelable; the Parcel
 * constructor reads them back in the same open-then-close order that writeToParcel writes them.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class OperatingHours() : Parcelable {
    var open: String? = null
    var close: String? = null

    constructor(parcel: Parcel) : this() {
        open = parcel.readString()
        close = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(open)
        dest.writeString(close)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "OperatingHours(open=$open, close=$close)"
    }

    companion object CREATOR : Parcelable.Creator<OperatingHours> {
        override fun createFromParcel(parcel: Parcel): OperatingHours {
            return OperatingHours(parcel)
        }

        override fun newArray(size: Int): Array<OperatingHours?> {
            return arrayOfNulls(size)
        }
    }
}
