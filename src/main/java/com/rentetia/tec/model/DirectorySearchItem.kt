/*
 * Wraps one directory search result, either a member profile or a company client, behind one set
 * of display getters. The directoryItemType set by a constructor picks which wrapped object each
 * getter reads, so the screens never branch on the kind themselves. A missing value comes back as
 * an empty string, or 0 for cityId, not as null. The item can go into a Parcel, and centreLocation
 * calls the database each time it is read.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.City

/**
 * The empty constructor leaves directoryItemType unset, and reading any type-dependent getter
 * before a secondary constructor or the Parcel constructor sets it throws
 * UninitializedPropertyAccessException.
 */
class DirectorySearchItem() :Parcelable {

    val id: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.user?.userId ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.clientId ?: ""
            }
        }

    val profileId: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.profileId ?: ""
            }
            DirectoryType.COMPANIES -> {
                ""
            }
        }

    val clientId: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.client?.clientId ?: ""
            }
            // For a company, the client id is the item id, so both read client.clientId.
            DirectoryType.COMPANIES -> {
                id
            }
        }

    val cityId: Int
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.centre?.cityId ?: 0
            }
            DirectoryType.COMPANIES -> {
                client?.centre?.cityId ?: 0
            }
        }
    /**
     * This is kept only in memory; writeToParcel does not write it, so an item rebuilt from a
     * Parcel has a null city.
     */
    var city: City? = null
    var profile: DirectorySearchProfile? = null
    var client: DirectorySearchClient? = null

    /**
     * Only one of profile and client is expected to be set, and this value says which one the
     * getters read.
     */
    lateinit var directoryItemType: DirectoryType


    val name: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.name ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.clientName ?: ""
            }
        }

    val desc: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.userProfileDesc ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.centre?.name ?: ""
            }
        }

    val secondDesc: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                "${profile?.userProfileSecondDesc ?: ""} | ${city?.name ?: ""}"
            }
            DirectoryType.COMPANIES -> {
                client?.industry?.name ?: ""
            }
        }

    val itemDetailDesc: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.userProfileDesc ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.industry?.name ?: ""
            }
        }

    val companyName: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.companyName ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.clientName ?: ""
            }
        }

    /**
     * Each read does a database lookup, so it costs more than the other getters and can give a
     * different result if the stored centres change.
     */
    val centreLocation: String
        get() {

            // When the wrapped object has no centre, id 0 is passed to the lookup, and a lookup
            // that finds nothing gives an empty string.
            val centre = TecDatabase.instance.getCentreByCentreId(centreId = (when (directoryItemType) {
                DirectoryType.MEMBERS -> {
                    profile?.centre?.centreId ?: 0
                }
                DirectoryType.COMPANIES -> {
                    client?.centre?.centreId ?: 0
                }
            }))

            return centre?.address?.formattedFullAddress ?: ""
        }

    val image: String
        get() = when (directoryItemType) {
            DirectoryType.MEMBERS -> {
                profile?.user?.pictureUrl ?: ""
            }
            DirectoryType.COMPANIES -> {
                client?.pictureUrl ?: ""
            }
        }

    constructor(directorySearchProfile: DirectorySearchProfile, city:City?) : this() {
        this.directoryItemType = DirectoryType.MEMBERS
        this.city = city
        this.profile = directorySearchProfile
    }

    constructor(directorySearchClient: DirectorySearchClient, city:City?) : this() {
        this.directoryItemType = DirectoryType.COMPANIES
        this.city = city
        this.client = directorySearchClient
    }

    constructor(parcel: Parcel) : this() {
        // A null string falls back to MEMBERS, but an unknown name makes valueOf throw
        // IllegalArgumentException.
        directoryItemType = DirectoryType.valueOf(parcel.readString() ?: DirectoryType.MEMBERS.name)
        // The reads must follow the exact order of writeToParcel: type name, then profile, then
        // client.
        profile = parcel.readParcelable(DirectorySearchProfile::class.java.classLoader)
        client = parcel.readParcelable(DirectorySearchClient::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(directoryItemType.name)
        // The unused side is written as null, so the reader gets it back as null.
        parcel.writeParcelable(profile, flags)
        parcel.writeParcelable(client, flags)
    }
    
    override fun toString(): String {
        return "DirectorySearchItem(profile=$profile, client=$client, directoryItemType=$directoryItemType)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DirectorySearchItem> {
        override fun createFromParcel(parcel: Parcel): DirectorySearchItem {
            return DirectorySearchItem(parcel)
        }

        override fun newArray(size: Int): Array<DirectorySearchItem?> {
            return arrayOfNulls(size)
        }
    }

    enum class DirectoryType(val type: String) {
        MEMBERS("Members"),
        COMPANIES("Companies"),
    }
}
