/*
 * Holds one customer record (identifiers, two integer ids, language codes, contact and billing
 * preferences and three GeneralAddress values) and implements Parcelable so Android can pass it
 * between components. writeToParcel writes every property in declaration order, and the Parcel
 * constructor reads them back in that same order. CREATOR calls that constructor when the
 * framework rebuilds an instance, and a copy constructor builds a second Client from an existing
 * one.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.rentetia.tec.model.db.GeneralAddress

/**
 * The empty-string defaults apply only when a caller leaves out an argument; both secondary
 * constructors pass every argument, so a null read from a parcel stays null.
 */
public data class Client(
        var clientId: String? = "",
        var name: String? = "",
        var localName: String? = "",
        var industryId: Int,
        var centreId: Int,
        var type: String? = "",
        var countryOfOrigin: String? = "",
        var websiteUrl: String? = "",
        var pinCode: String? = "",
        var availableLanguageCodes: List<String>?,
        var preferredLanguageCode: String? ="",
        var creationDate: String? = "",
        var description: String? = "",
        var accessibility: String? = "",
        var pictureUrl: String? = "",
        var companyContactEmail: String? = "",
        var primaryUserId: String? = "",
        var billingUserId: String? = "",
        var mailforwardingUserId: String? = "",
        var preferredPaymentMethod: String? = "",
        var preferredInvoiceType: String? = "",
        var primaryAddress: GeneralAddress?,
        var billingAddress: GeneralAddress?,
        var mailForwardingAddress: GeneralAddress?
) : Parcelable {

    // parcelable
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(GeneralAddress::class.java.classLoader),
            parcel.readParcelable(GeneralAddress::class.java.classLoader),
            parcel.readParcelable(GeneralAddress::class.java.classLoader)) {
    }

    /**
     * Copies each property reference, so the new Client and the source share the same
     * language-code list and address objects, and a change to one of them shows in both.
     */
    constructor(client: Client) : this(
            client.clientId,
            client.name,
            client.localName,
            client.industryId,
            client.centreId,
            client.type,
            client.countryOfOrigin,
            client.websiteUrl,
            client.pinCode,
            client.availableLanguageCodes,
            client.preferredLanguageCode,
            client.creationDate,
            client.description,
            client.accessibility,
            client.pictureUrl,
            client.companyContactEmail,
            client.primaryUserId,
            client.billingUserId,
            client.mailforwardingUserId,
            client.preferredPaymentMethod,
            client.preferredInvoiceType,
            client.primaryAddress,
            client.billingAddress,
            client.mailForwardingAddress)

    /**
     * This sequence of writes is the parcel layout: each read in the Parcel constructor must match
     * in type and position. Adding, removing or reordering a property means changing both places
     * together, or later values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeString(name)
        parcel.writeString(localName)
        parcel.writeInt(industryId)
        parcel.writeInt(centreId)
        parcel.writeString(type)
        parcel.writeString(countryOfOrigin)
        parcel.writeString(websiteUrl)
        parcel.writeString(pinCode)
        // Paired with createStringArrayList on the read side.
        parcel.writeStringList(availableLanguageCodes)
        parcel.writeString(preferredLanguageCode)
        parcel.writeString(creationDate)
        parcel.writeString(description)
        parcel.writeString(accessibility)
        parcel.writeString(pictureUrl)
        parcel.writeString(companyContactEmail)
        parcel.writeString(primaryUserId)
        parcel.writeString(billingUserId)
        parcel.writeString(mailforwardingUserId)
        parcel.writeString(preferredPaymentMethod)
        parcel.writeString(preferredInvoiceType)
        // readParcelable uses GeneralAddress's class loader to recreate each address, and a null
        // address reads back as null.
        parcel.writeParcelable(primaryAddress, flags)
        parcel.writeParcelable(billingAddress, flags)
        parcel.writeParcelable(mailForwardingAddress, flags)
    }

    /**
     * Zero because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this CREATOR to turn parcel data back into a Client or to allocate typed
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<Client> {
        override fun createFromParcel(parcel: Parcel): Client {
            return Client(parcel)
        }

        /**
         * Returns a null-filled array of the requested length for the caller to fill.
         */
        override fun newArray(size: Int): Array<Client?> {
            return arrayOfNulls(size)
        }
    }
}
