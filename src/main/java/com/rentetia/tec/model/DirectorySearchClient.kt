/*
 * Carries one client entry from a directory search (id, name, profile count, picture, creation
 * date, centre and industry) as a Parcelable. The Parcel constructor reads fields back in the same
 * order writeToParcel writes them, including the nested centre and industry objects. The id, name
 * and centre-name accessors turn missing values into empty strings, so callers always get non-null
 * text, and each also has a property form under its own JVM name.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class DirectorySearchClient(
    var clientId: String?,
    var name: String?,
    var numberOfProfiles: Int,
    var pictureUrl: String?,
    var creationDate: String?,
    var centre: SearchClientCentreModel?,
    var industry: SearchClientIndustryModel?
) : Parcelable {
    /**
     * The order of reads must match writeToParcel field for field. The nested objects are read
     * with their own class loaders.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(SearchClientCentreModel::class.java.classLoader),
        parcel.readParcelable(SearchClientIndustryModel::class.java.classLoader)
    ) {
    }

    /** getId(), for callers that read it as a property. */
    val id: String
        @JvmName("idProperty") get() = getId()
    fun getId(): String {
        // A null clientId becomes an empty string rather than null.
        return clientId?: ""
    }

    /** getClientName(), for callers that read it as a property. */
    val clientName: String
        @JvmName("clientNameProperty") get() = getClientName()
    fun getClientName(): String {
        return name?: ""
    }

    /** getCentreName(), for callers that read it as a property. */
    val centreName: String
        @JvmName("centreNameProperty") get() = getCentreName()
    fun getCentreName(): String {
        // Yields an empty string when either the centre or its name is null.
        return centre?.name?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeString(name)
        parcel.writeInt(numberOfProfiles)
        parcel.writeString(pictureUrl)
        parcel.writeString(creationDate)
        // The nested objects are written with the same flags passed in, so the matching
        // readParcelable calls can restore them.
        parcel.writeParcelable(centre, flags)
        parcel.writeParcelable(industry, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DirectorySearchClient> {
        override fun createFromParcel(parcel: Parcel): DirectorySearchClient {
            return DirectorySearchClient(parcel)
        }

        override fun newArray(size: Int): Array<DirectorySearchClient?> {
            return arrayOfNulls(size)
        }
    }
}
