/*
 * Holds one ordering category, filled by Gson from JSON and passed between components as a
 * Parcelable, with fields written and read back in the same order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class OrderingCategory() : Parcelable {
    var id = 0
    var businessId = 0
    var name: String? = ""
    /**
     * Gson maps the JSON key image onto this field.
     */
    @SerializedName("image")
    var images: String? = ""
    var rank: Double = 0.0
    /**
     * Stays true when the JSON omits it, because Gson builds the object through the no-argument
     * constructor.
     */
    var enabled: Boolean = true

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        businessId = parcel.readInt()
        name = parcel.readString()
        images = parcel.readString()
        rank = parcel.readDouble()
        // The flag is stored as a byte; any non-zero byte reads back as true.
        enabled = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(businessId)
        parcel.writeString(name)
        parcel.writeString(images)
        parcel.writeDouble(rank)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderingCategory> {
        override fun createFromParcel(parcel: Parcel): OrderingCategory {
            return OrderingCategory(parcel)
        }

        override fun newArray(size: Int): Array<OrderingCategory?> {
            return arrayOfNulls(size)
        }
    }


}
