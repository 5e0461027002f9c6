/*
 * Parcelable price part. The nested PricingItem is written with writeParcelable and read back,
 * before the name, with its own class loader; the Parcel constructor must keep that order.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The organizer's part of a day-office price.
 */
data class BasePricing(val pricingItem: PricingItem?, val name: String? = null) : Parcelable {
    /**
     * A null pricingItem is written as null and reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PricingItem::class.java.classLoader),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(pricingItem, flags)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasePricing> {
        override fun createFromParcel(parcel: Parcel): BasePricing {
            return BasePricing(parcel)
        }

        override fun newArray(size: Int): Array<BasePricing?> {
            return arrayOfNulls(size)
        }
    }
}
