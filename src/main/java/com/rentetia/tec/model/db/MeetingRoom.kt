/*
 * Holds a meeting room as a Realm object that can also be passed between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and each string list is framed by a presence flag and a count. CREATOR rebuilds instances
 * through that constructor, and the getter functions and their property twins expose the centre
 * code, name and first photo.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class MeetingRoom() : RealmModel, Parcelable {

    /**
     * Realm allows only one stored room per roomCode.
     */
    @PrimaryKey
    var roomCode: String = ""
    var centreCode: String = ""
    var roomName: String = ""
    var floor: String = ""
    var capacity: Int = 0
    var hasVideoConference: Boolean = false
    var amenities: RealmList<String>? = null
    var photoUrls: RealmList<String>? = null
    var isBookable: Boolean = true
    /**
     * Nullable, but a null value is written as byte 0, so it comes back from a parcel as false.
     */
    var isFromNewObs : Boolean? = false

    constructor(parcel: Parcel) : this() {
        centreCode = parcel.readString() ?: ""
        roomCode = parcel.readString() ?: ""
        roomName = parcel.readString() ?: ""
        floor = parcel.readString() ?: ""
        capacity = parcel.readInt()
        hasVideoConference = parcel.readByte() != 0.toByte()
        amenities = readStringRealmList(parcel)
        photoUrls = readStringRealmList(parcel)
        isBookable = parcel.readByte() != 0.toByte()
        isFromNewObs = parcel.readByte() != 0.toByte()
    }

    /**
     * Reads the format that writeStringRealmList produces: a flag, then, if the flag is positive,
     * a count and that many strings. A flag of 0 yields null, while an empty list comes back as an
     * empty list, so null and empty stay distinct across a round trip.
     */
    private fun readStringRealmList(parcel: Parcel): RealmList<String>? {
        var list: RealmList<String>? = null
        if (parcel.readInt() > 0) {
            list = RealmList()
            // The count is read once, when the range is built, not on every iteration.
            for (i in 0 until parcel.readInt()) {
                list!!.add(parcel.readString())
            }
        }
        return list
    }

    private fun writeStringRealmList(parcel: Parcel, realmList: RealmList<String>?) {
        parcel.writeInt(if (realmList == null) 0 else 1)
        if (realmList != null) {
            parcel.writeInt(realmList.size)
            for (string in realmList) {
                parcel.writeString(string)
            }
        }
    }

    /** getNewCentreCode(), for callers that read it as a property. */
    val newCentreCode: String
        /**
         * The renamed JVM getter keeps this property from clashing with the explicit
         * getNewCentreCode() function, which would otherwise have the same JVM signature.
         */
        @JvmName("newCentreCodeProperty") get() = getNewCentreCode()
    fun getNewCentreCode(): String{
        return centreCode;
    }

    /** getName(), for callers that read it as a property. */
    val name: String
        @JvmName("nameProperty") get() = getName()
    fun getName() : String{
        return roomName
    }

    /** getCoverPhoto(), for callers that read it as a property. */
    val coverPhoto: String?
        @JvmName("coverPhotoProperty") get() = getCoverPhoto()
    /**
     * Gets cover photo image
     */
    fun getCoverPhoto(): String? {
        // Gives the first URL, or null when the list is null or empty; for example, a list [a, b]
        // gives a.
        return if (photoUrls.isNullOrEmpty()) null else photoUrls?.get(0)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(centreCode)
        parcel.writeString(roomCode)
        parcel.writeString(roomName)
        parcel.writeString(floor)
        parcel.writeInt(capacity)
        parcel.writeByte(if (hasVideoConference) 1 else 0)
        writeStringRealmList(parcel, amenities)
        writeStringRealmList(parcel, photoUrls)
        parcel.writeByte(if (isBookable) 1 else 0)
        // Writing 0 for both false and null is why the reader can only ever produce true or false.
        parcel.writeByte(if (isFromNewObs==true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeetingRoom> {
        override fun createFromParcel(parcel: Parcel): MeetingRoom {
            return MeetingRoom(parcel)
        }

        override fun newArray(size: Int): Array<MeetingRoom?> {
            return arrayOfNulls(size)
        }
    }

}
