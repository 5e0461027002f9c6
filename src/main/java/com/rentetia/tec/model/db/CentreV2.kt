/*
 * Stores a centre in Realm under a string centre code and lets it be passed as a Parcelable.
 * Instances are built from a CentreV2Response plus separately supplied city and country codes, or
 * rebuilt from a Parcel. The parcel constructor must read the fields in the same order that
 * writeToParcel writes them. Null values for the non-null city and country codes, and for the
 * centre code read from a parcel, are turned into "".
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.retrofit.response.CentreV2Response
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class CentreV2 : RealmModel, Parcelable {
    /**
     * The JvmName overrides rename the generated accessors so they do not clash on the JVM with
     * the explicit getCentreCode() method below.
     */
    @PrimaryKey @get:JvmName("centreCodeField") @set:JvmName("setCentreCodeField") var centreCode: String? = ""
    var cityCode: String = ""
    var countryCode: String = ""
    var name: String? = ""
    var localName: String? = ""
    var address: GeneralAddress? = GeneralAddress()
    var phoneNumber: String? = ""
    var opsEmail: String? = ""
    /**
     * Nullable coordinates, but the parcel stores plain floats, so a null value comes back as 0f
     * after a round trip.
     */
    var longitude: Float? = 0f
    var latitude: Float? = 0f

    constructor()

    constructor(centreCode: String, displayName : String) : this() {
        this.centreCode = centreCode
        this.name = displayName
    }

    /**
     * City and country codes come from the caller rather than the response; a null code is stored
     * as "".
     */
    constructor(centreResponse: CentreV2Response, cityCode: String?, countryCode: String?) : this() {
        this.centreCode = centreResponse.centreCode
        this.cityCode = cityCode?:""
        this.countryCode = countryCode?:""
        this.name = centreResponse.name
        this.localName = centreResponse.localName
        this.address = centreResponse.address
        this.phoneNumber = centreResponse.phoneNumber
        this.opsEmail = centreResponse.opsEmail
        this.longitude = centreResponse.longitude
        this.latitude = centreResponse.latitude
    }

    constructor(parcel: Parcel) : this() {
        // readString can return null, so the key falls back to "" instead of null.
        this.centreCode = parcel.readString()?:""
        this.cityCode = parcel.readString()?:""
        this.countryCode = parcel.readString()?:""
        this.name = parcel.readString()
        this.localName = parcel.readString()
        this.address = parcel.readParcelable(GeneralAddress::class.java.classLoader)
        this.phoneNumber =  parcel.readString()
        this.opsEmail = parcel.readString()
        // Reads the two floats in the same order writeToParcel writes them: longitude first, then
        // latitude.
        this.longitude = parcel.readFloat()
        this.latitude = parcel.readFloat()


    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(centreCode)
            writeString(cityCode)
            writeString(countryCode)
            writeString(name)
            writeString(localName)
            writeParcelable(address, flags)
            writeString(phoneNumber)
            writeString(opsEmail)
            // Substitutes 0f for a null coordinate, because writeFloat needs a non-null value.
            writeFloat(longitude?:0f)
            writeFloat(latitude?:0f)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    fun getCentreCode(): String?
    {
        // Returns the field as it is, without the empty-string fallback that the name and email
        // getters apply.
        return this.centreCode
    }


    /** getCentreName(), for callers that read it as a property. */
    val centreName: String?
        @JvmName("centreNameProperty") get() = getCentreName()
    fun getCentreName(): String?
    {
        // Turns a null or empty name into "", so the result is never null.
        return if (this.name.isNullOrEmpty()) ""  else this.name!!
    }
    /** getCentreEmail(), for callers that read it as a property. */
    val centreEmail: String?
        @JvmName("centreEmailProperty") get() = getCentreEmail()
    fun getCentreEmail(): String?
    {
        return if (this.opsEmail.isNullOrEmpty()) ""  else this.opsEmail!!
    }


    /**
     * Android uses this creator to rebuild a CentreV2 through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CentreV2> {
        override fun createFromParcel(parcel: Parcel): CentreV2 {
            return CentreV2(parcel)
        }

        override fun newArray(size: Int): Array<CentreV2?> {
            return arrayOfNulls(size)
        }
    }
}
