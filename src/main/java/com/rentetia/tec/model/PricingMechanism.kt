/*
 * Carries a package id, an integer type and a discount amount, and flattens them into an Android
 * Parcel so they can cross component boundaries; CREATOR rebuilds each instance through the parcel
 * constructor.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class PricingMechanism(var packageId: String?, var type: Int, var discountAmount: Double) :
    Parcelable {

    /**
     * Reads string, int, double in the same order writeToParcel writes them; reordering either
     * side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeInt(type)
        parcel.writeDouble(discountAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PricingMechanism> {
        override fun createFromParcel(parcel: Parcel): PricingMechanism {
            return PricingMechanism(parcel)
        }

        override fun newArray(size: Int): Array<PricingMechanism?> {
            return arrayOfNulls(size)
        }
    }

}
