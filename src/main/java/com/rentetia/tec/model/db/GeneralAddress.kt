/*
 * Holds a postal address with optional localized text and coordinates, stored by Realm and
 * parceled as part of Event. The constructor and writeToParcel move all eight string fields in one
 * fixed order. The formatted-address getters all end in getLocalisedAddress, and isAddressNotEqual
 * compares only the postal fields.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class GeneralAddress() : RealmModel, Parcelable {

    var street: String? = ""
    var state: String? = ""
    var city: String? = ""
    var zipCode: String? = ""
    var country: String? = ""
    var localized: String? = null
    var longitude: String? = null
    var latitude: String? = null

    /**
     * Reads the eight strings in the order writeToParcel writes them, and null values stay null.
     */
    constructor(parcel: Parcel) : this() {
        street = parcel.readString()
        state = parcel.readString()
        city = parcel.readString()
        zipCode = parcel.readString()
        country = parcel.readString()
        localized = parcel.readString()
        longitude = parcel.readString()
        latitude = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(street)
        parcel.writeString(state)
        parcel.writeString(city)
        parcel.writeString(zipCode)
        parcel.writeString(country)
        parcel.writeString(localized)
        parcel.writeString(longitude)
        parcel.writeString(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String =
        "GeneralAddress(street=$street, state=$state, city=$city, zipCode=$zipCode, country=$country, localized=$localized, longitude=$longitude, latitude=$latitude)"

    fun getFormattedFullAddress() = getFormattedFullAddress(true)

    /** getFormattedFullAddress(), for callers that read it as a property. */
    val formattedFullAddress: String
        @JvmName("formattedFullAddressProperty") get() = getFormattedFullAddress()

    // Prefers the localized address and falls back to the street
    fun getLocalisedAddress(): String {

        // An empty localized string also falls back to the street. For example, localized "" with
        // street "Main St" gives "Main St", and if both are null the result is an empty string.
        if (!localized.isNullOrEmpty())
            return localized ?: ""
        return street ?: "";

    }

    /**
     * Returns getLocalisedAddress() for either value of isSplit.
     */
    fun getFormattedFullAddress(isSplit: Boolean): String {
        return getLocalisedAddress()
    }

    /**
     * Returns true if street, city, zipCode, state or country differ, and ignores localized and
     * the coordinates. With a null argument every right-hand value is null, so the result is false
     * only when all five fields here are null.
     */
    fun isAddressNotEqual(address: GeneralAddress?): Boolean {
        return street != address?.street || city != address?.city || zipCode != address?.zipCode || state != address?.state || country != address?.country
    }

    companion object CREATOR : Parcelable.Creator<GeneralAddress> {
        override fun createFromParcel(parcel: Parcel): GeneralAddress {
            return GeneralAddress(parcel)
        }

        override fun newArray(size: Int): Array<GeneralAddress?> {
            return arrayOfNulls(size)
        }
    }

}
