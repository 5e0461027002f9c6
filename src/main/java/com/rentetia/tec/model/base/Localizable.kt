/*
 * Holds one text in five languages and lets it travel in Intents and Bundles as a Parcelable. The
 * Parcel constructor reads the five strings in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package com.rentetia.tec.model.base

import android.os.Parcel
import android.os.Parcelable

/**
 * One text in the languages the centre data carries. The constructor takes them in the order the
 * DBCentreGroup columns are read: English, Traditional Chinese (…Zh), Simplified Chinese (…Cn),
 * Korean, Japanese.
 */
class Localizable(
    var en: String?,
    var zhHant: String?,
    var zhHans: String?,
    var kr: String?,
    var jp: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(zhHant)
        parcel.writeString(zhHans)
        parcel.writeString(kr)
        parcel.writeString(jp)
    }

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, which is why the companion
     * carries that name.
     */
    companion object CREATOR : Parcelable.Creator<Localizable> {
        override fun createFromParcel(parcel: Parcel): Localizable {
            return Localizable(parcel)
        }

        override fun newArray(size: Int): Array<Localizable?> {
            return arrayOfNulls(size)
        }
    }
}
