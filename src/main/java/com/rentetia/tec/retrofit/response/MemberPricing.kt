/*
 * Pairs a member with a pricing item and passes the pair through an Android Parcel; both parts are
 * nullable and go in a fixed order.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.retrofit.request.Member

data class MemberPricing(
    val member: Member?,
    val pricingItem: PricingItem?
) : Parcelable {
    /**
     * Reads member then pricingItem, matching writeToParcel's order; changing one side alone
     * breaks the read.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Member::class.java.classLoader),
            parcel.readParcelable(PricingItem::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(member, flags)
        parcel.writeParcelable(pricingItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberPricing> {
        override fun createFromParcel(parcel: Parcel): MemberPricing {
            return MemberPricing(parcel)
        }

        override fun newArray(size: Int): Array<MemberPricing?> {
            return arrayOfNulls(size)
        }
    }
}
