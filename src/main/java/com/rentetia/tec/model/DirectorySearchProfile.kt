/*
 * Holds one member profile from a directory search, with nested user, client and centre models and
 * getters that turn them into display strings. Each getter falls back to an empty string when a
 * nested model or its field is null. The profile can go into a Parcel so a DirectorySearchItem can
 * carry it.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class DirectorySearchProfile(
    var profileId: String? = "",
    var creationDateUtc: String? = "",
    var user: SearchProfileUserModel? = SearchProfileUserModel(),
    var client: SearchProfileClientModel? = SearchProfileClientModel(),

    var centre:SearchProfileCentreModel? = SearchProfileCentreModel()): Parcelable {

    val id:String
        get() = profileId?:""

    val name : String
        get() = user?.nFullName ?: ""

    val firstName : String
        get() = user?.firstName ?: ""

    val lastName : String
        get() = user?.lastName ?: ""

    val userProfileDesc : String
        get() = jobTitle ?: ""


    /**
     * This gives the client company name, the same value as companyName.
     */
    val userProfileSecondDesc : String
        get() = companyName



    val jobTitle : String?
        get() = user?.jobTitle

    val companyName : String
        get()  = client?.name?:""

    /**
     * This first calls the default constructor and then overwrites every field in the same order
     * that writeToParcel uses. A nested model written as null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        profileId = parcel.readString()
        creationDateUtc = parcel.readString()
        user = parcel.readParcelable(SearchProfileUserModel::class.java.classLoader)
        client = parcel.readParcelable(SearchProfileClientModel::class.java.classLoader)
        centre = parcel.readParcelable(SearchProfileCentreModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(profileId)
        parcel.writeString(creationDateUtc)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(client, flags)
        parcel.writeParcelable(centre, flags)
    }

    override fun toString(): String {
        return "DirectorySearchProfile(profileId='$profileId', creationDateUtc='$creationDateUtc', user=$user, client=$client, centre=$centre)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DirectorySearchProfile> {
        override fun createFromParcel(parcel: Parcel): DirectorySearchProfile {
            return DirectorySearchProfile(parcel)
        }

        override fun newArray(size: Int): Array<DirectorySearchProfile?> {
            return arrayOfNulls(size)
        }
    }
}
