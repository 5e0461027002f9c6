/*
 * Stores a time zone record in Realm, keyed by displayName, and declares it Parcelable.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class TimeZone() : RealmModel, Parcelable {

    /**
     * Realm allows only one stored time zone per displayName, and the key itself is nullable.
     */
    @PrimaryKey
    var displayName: String? = null
    var baseUtcOffset: String? = null
    var standardName: String? = null

    // No fields are read from the parcel
    constructor(parcel: Parcel) : this()

    override fun describeContents(): Int {
        return 0
    }

    // No fields are written to the parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Because neither side touches the parcel, createFromParcel returns an instance whose three
     * fields are all null.
     */
    companion object CREATOR : Parcelable.Creator<TimeZone> {
        override fun createFromParcel(parcel: Parcel): TimeZone {
            return TimeZone(parcel)
        }

        override fun newArray(size: Int): Array<TimeZone?> {
            return arrayOfNulls(size)
        }
    }
}
