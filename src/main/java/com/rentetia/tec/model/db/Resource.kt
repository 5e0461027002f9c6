/*
 * Holds a resource record as a Realm object that is also Parcelable, using the same flagged-list
 * parcel format as a meeting room. The capacity getter derives its value from resourceTypeId. As a
 * result, writeToParcel writes the derived number, while the parcel constructor stores what it
 * reads into the backing field. toString and getCoverPhoto read through the same getters.
 */
package com.rentetia.tec.model.db

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Resource() : RealmModel, Parcelable {

    @PrimaryKey
    var resourceId: Int = 0
    var resourceTypeId: Int = 0
    var centreId: Int = 0
    var code: String = ""
    var name: String = ""

    /**
     * Capacity shown for the resource; only type 1 uses the stored value
     */
    var capacity: Int = 0
        get() = when (resourceTypeId) {
            // For example, with a stored value of 12, type 1 reports 12, type 4 reports 1, type 7
            // reports 7 and type 3 reports 0.
            1 -> field
            4 -> 1
            7 -> 7
            else -> 0
        }
    var hasVideoConference: Boolean = false
    var amenities: RealmList<String>? = null
    var photoUrls: RealmList<String>? = null

    constructor(parcel: Parcel) : this() {
        resourceId = parcel.readInt()
        resourceTypeId = parcel.readInt()
        centreId = parcel.readInt()
        code = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        // This sets the backing field, but the getter still decides what is reported, so the value
        // only shows when resourceTypeId, read just above, is 1.
        capacity = parcel.readInt()
        hasVideoConference = parcel.readByte() != 0.toByte()
        amenities = readStringRealmList(parcel)
        photoUrls = readStringRealmList(parcel)
    }

    /**
     * Reads a presence flag, then a count and that many strings. Flag 0 gives null, while an empty
     * list written by writeStringRealmList comes back empty.
     */
    private fun readStringRealmList(parcel: Parcel): RealmList<String>? {
        var list: RealmList<String>? = null
        if (parcel.readInt() > 0) {
            list = RealmList()
            for (i in 0 until parcel.readInt()) {
                list!!.add(parcel.readString())
            }
        }
        return list
    }

    private fun writeStringRealmList(parcel: Parcel, realmList: RealmList<String>?) {
        // Writes 1 or 0 as a presence flag so the reader can tell null apart from an empty list.
        parcel.writeInt(if (realmList == null) 0 else 1)
        if (realmList != null) {
            parcel.writeInt(realmList.size)
            for (string in realmList) {
                parcel.writeString(string)
            }
        }
    }

    /** getCoverPhoto(), for callers that read it as a property. */
    val coverPhoto: String?
        @JvmName("coverPhotoProperty") get() = getCoverPhoto()
    /**
     * Gets cover photo image
     */
    fun getCoverPhoto(): String? {
        return if (photoUrls.isNullOrEmpty()) null else photoUrls?.get(0)
    }

    override fun toString(): String {
        // capacity here goes through the getter, so it shows the type-derived value, not the raw
        // field.
        return "Resource(resourceId=$resourceId, resourceTypeId=$resourceTypeId, centreId=$centreId, code='$code', name='$name', capacity=$capacity, hasVideoConference=$hasVideoConference, amenities=$amenities, photoUrls=$photoUrls)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resourceId)
        parcel.writeInt(resourceTypeId)
        parcel.writeInt(centreId)
        parcel.writeString(code)
        parcel.writeString(name)
        // Writes the derived capacity, not the raw field.
        parcel.writeInt(capacity)
        parcel.writeByte(if (hasVideoConference) 1 else 0)
        writeStringRealmList(parcel, amenities)
        writeStringRealmList(parcel, photoUrls)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR and uses it to rebuild instances through
     * the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(parcel)
        }

        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
