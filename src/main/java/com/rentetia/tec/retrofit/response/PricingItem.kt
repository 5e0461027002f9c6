/*
 * Describes one priced entry, with unit, amounts, prices and discount figures, and flattens it to
 * and from an Android Parcel as three strings and five floats in a fixed order.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable

data class PricingItem(
    val entitlementId: String?,
    val unit: String?,
    val unitAmount: Float,
    val unitPrice: Float,
    val discountReason: String?,
    val price: Float,
    val subTotal: Float,
    val discountAmount: Float
) : Parcelable {
    /**
     * Reads values by position, so this order must match writeToParcel exactly: strings for
     * entitlementId, unit and discountReason, floats for the rest; adding a field means changing
     * both.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entitlementId)
        parcel.writeString(unit)
        parcel.writeFloat(unitAmount)
        parcel.writeFloat(unitPrice)
        parcel.writeString(discountReason)
        parcel.writeFloat(price)
        parcel.writeFloat(subTotal)
        parcel.writeFloat(discountAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PricingItem> {
        override fun createFromParcel(parcel: Parcel): PricingItem {
            return PricingItem(parcel)
        }

        override fun newArray(size: Int): Array<PricingItem?> {
            return arrayOfNulls(size)
        }
    }
}
