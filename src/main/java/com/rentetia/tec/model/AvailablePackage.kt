/*
 * Data class describing an available package that can be passed through a Parcel; the parcel
 * constructor reads the nine values in exactly the order writeToParcel writes them, so reordering
 * either side shifts every later value.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

/**
 * AvailablePackage class - used to hold data about available packages.
 */
data class AvailablePackage(
    var packageId: String?,
    var packageType: String,
    var startDate: String,
    var endDate: String,
    var quantity: Float,
    var remainingQuantity: Float,
    var quantityUnit: String,
    var maxCapacity: Int,
    var discount: Float
) : Parcelable {
    /**
     * Only packageId may come back null; the other strings fall back to empty when the parcel
     * holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readFloat()

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeString(packageType)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeFloat(quantity)
        parcel.writeFloat(remainingQuantity)
        parcel.writeString(quantityUnit)
        // maxCapacity is written as an int between float fields, so the reader must call readInt
        // at the same position.
        parcel.writeInt(maxCapacity)
        parcel.writeFloat(discount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AvailablePackage> {
        override fun createFromParcel(parcel: Parcel): AvailablePackage {
            return AvailablePackage(parcel)
        }

        override fun newArray(size: Int): Array<AvailablePackage?> {
            return arrayOfNulls(size)
        }
    }
}
