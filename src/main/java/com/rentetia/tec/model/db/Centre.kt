/*
 * Stores a centre record in Realm and lets it travel between Android components as a Parcelable.
 * Text fields start as empty strings. The getters turn a null or empty value into "", so callers
 * can skip null checks. The Parcel constructor and writeToParcel handle the same fields in the
 * same order, and CREATOR rebuilds an instance through that constructor.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Centre : RealmModel, Parcelable {
    /**
     * Primary key for Realm, so saving another Centre with the same id replaces the stored row.
     */
    @PrimaryKey var centreId: Int = 0
    var newCentreCode: String? = ""
    var buildingId: Int = 0
    var cityId: Int = 0
    var countryId: Int = 0
    var code: String? = ""
    var name: String? = ""
    var localName: String? = ""
    var address: GeneralAddress? = GeneralAddress()
    var phoneNumber: String? = ""
    var photoUrl: String? = ""
    var isComingSoon: Boolean = false
    var isActive: Boolean = false
    var opsEmail: String? = ""
    /**
     * Nullable flag, but the parcel holds only one byte for it, so a null value comes back as
     * false after a round trip.
     */
    var visibleToStaffOnly: Boolean? = false
    var centreGroupSlug: String? = null

    /**
     * No-argument constructor that Realm uses to create managed instances; the other constructors
     * call it first.
     */
    constructor()

    /**
     * Sets only the id and name; every other field keeps its default.
     */
    constructor(centreId: Int, displayName : String) : this() {
        this.centreId = centreId
        this.name = displayName
    }

    /**
     * Sets only the code and name; centreId stays 0.
     */
    constructor(centreCode: String, displayName : String) : this() {
        this.code = centreCode
        this.name = displayName
    }

    // Read order must match writeToParcel
    constructor(parcel: Parcel) : this() {
        this.centreId = parcel.readInt()
        this.buildingId = parcel.readInt()
        this.cityId = parcel.readInt()
        this.countryId = parcel.readInt()
        this.code = parcel.readString()
        this.newCentreCode = parcel.readString()
        this.name = parcel.readString()
        this.localName = parcel.readString()
        // Uses GeneralAddress's class loader to rebuild the nested address; if a null address was
        // written, this reads back null.
        this.address = parcel.readParcelable(GeneralAddress::class.java.classLoader)
        this.phoneNumber = parcel.readString()
        this.photoUrl = parcel.readString()
        // A byte of 1 means true; any nonzero byte reads as true.
        this.isComingSoon = parcel.readByte() != 0.toByte()
        this.isActive = parcel.readByte() != 0.toByte()
        this.opsEmail = parcel.readString()
        this.visibleToStaffOnly = parcel.readByte() != 0.toByte()
        this.centreGroupSlug = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(centreId)
            writeInt(buildingId)
            writeInt(cityId)
            writeInt(countryId)
            writeString(code)
            writeString(newCentreCode)
            writeString(name)
            writeString(localName)
            // Writes the address as a nested parcelable, passing the same flags through.
            writeParcelable(address, flags)
            writeString(phoneNumber)
            writeString(photoUrl)
            writeByte(if (isComingSoon) 1 else 0)
            writeByte(if (isActive) 1 else 0)
            writeString(opsEmail)
            // Only an explicit true is written as 1, so null and false both become 0.
            writeByte(if (visibleToStaffOnly == true) 1 else 0)
            writeString(centreGroupSlug)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    /** getCentreCode(), for callers that read it as a property. */
    val centreCode: String?
        @JvmName("centreCodeProperty") get() = getCentreCode()
    fun getCentreCode(): String?
    {
        // Returns "" for both null and empty codes, so the result is never null despite the
        // nullable type; for example, code = null gives "".
        return if (this.code.isNullOrEmpty()) ""  else this.code!!
    }

    /** getNewCode(), for callers that read it as a property. */
    val newCode: String?
        @JvmName("newCodeProperty") get() = getNewCode()
    fun getNewCode(): String?
    {
        // Uses the same empty-string fallback as getCentreCode, applied to newCentreCode.
        return if (this.newCentreCode.isNullOrEmpty()) ""  else this.newCentreCode!!
    }

    /** getCentreName(), for callers that read it as a property. */
    val centreName: String
        /**
         * The Elvis operator gives this property a non-null String type, even though getCentreName
         * is declared nullable.
         */
        @JvmName("centreNameProperty") get() = getCentreName() ?: ""
    fun getCentreName(): String?
    {
        return if (this.name.isNullOrEmpty()) ""  else this.name!!
    }
    /** getCentreEmail(), for callers that read it as a property. */
    val centreEmail: String?
        @JvmName("centreEmailProperty") get() = getCentreEmail()
    fun getCentreEmail(): String?
    {
        return if (this.opsEmail.isNullOrEmpty()) ""  else this.opsEmail!!
    }

    /** getNewCentreCodeDisplay(), for callers that read it as a property. */
    val newCentreCodeDisplay: String?
        @JvmName("newCentreCodeDisplayProperty") get() = getNewCentreCodeDisplay()
    fun getNewCentreCodeDisplay(): String?
    {
        // Returns the same value as getNewCode: "" when newCentreCode is null or empty, otherwise
        // the stored code.
        return if (this.newCentreCode.isNullOrEmpty()) ""  else this.newCentreCode
    }
    /**
     * Lists the fields up to opsEmail; visibleToStaffOnly and centreGroupSlug are not included in
     * the text.
     */
    override fun toString(): String {
        return "Centre(centreId=$centreId, newCentreCode=$newCentreCode, buildingId=$buildingId, cityId=$cityId, " +
                "countryId=$countryId, code=$code, name=$name, localName=$localName, address=$address, phoneNumber=$phoneNumber, " +
                "photoUrl=$photoUrl, isComingSoon=$isComingSoon, isActive=$isActive, opsEmail=$opsEmail)"
    }


    companion object CREATOR : Parcelable.Creator<Centre> {
        override fun createFromParcel(parcel: Parcel): Centre {
            return Centre(parcel)
        }

        /**
         * Gives Android an array of the requested size, with every slot null, for unparcelling
         * lists.
         */
        override fun newArray(size: Int): Array<Centre?> {
            return arrayOfNulls(size)
        }
    }
}
