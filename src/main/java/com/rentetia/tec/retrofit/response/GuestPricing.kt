/*
 * Pairs an optional guest with an optional pricing item and makes the pair Parcelable, so it can
 * be passed in an Android Bundle or Intent.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.retrofit.request.Guest

data class GuestPricing(val guest: Guest?, val pricingItem: PricingItem?) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; swapping either pair would
     * misread the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Guest::class.java.classLoader),
        parcel.readParcelable(PricingItem::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(guest,flags)
        parcel.writeParcelable(pricingItem,flags)
    }

    override fun describeContents(): Int {
       return 0
    }

    /**
     * Android's Parcelable contract requires a creator named CREATOR so the object can be rebuilt
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<GuestPricing> {
        override fun createFromParcel(parcel: Parcel): GuestPricing {
            return GuestPricing(parcel)
        }

        override fun newArray(size: Int): Array<GuestPricing?> {
            return arrayOfNulls(size)
        }
    }


}
