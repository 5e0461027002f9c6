/*
 * Holds the price breakdown for a day office booking: organizer, member and guest pricing plus
 * three totals. The breakdown is passed between Android components as a Parcel. The constructor
 * below reads the fields in the same order that writeToParcel writes them, and CREATOR exposes
 * that constructor to the framework.
 */
package com.rentetia.tec.retrofit.response

import android.os.Parcel
import android.os.Parcelable

data class DayOfficeBookingPricingResponse(
    val organizer: BasePricing?,
    val members: List<MemberPricing>?,
    val guests: List<GuestPricing>?,
    val subTotal: Float,
    val discountTotal: Float,
    val grandTotal: Float
) : Parcelable {
    /**
     * The read order is organizer, members, guests, subTotal, discountTotal, grandTotal; swapping
     * two float reads would silently swap totals without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BasePricing::class.java.classLoader),
        parcel.createTypedArrayList(MemberPricing),
        parcel.createTypedArrayList(GuestPricing),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(organizer, flags)
        parcel.writeTypedList(members)
        parcel.writeTypedList(guests)
        parcel.writeFloat(subTotal)
        parcel.writeFloat(discountTotal)
        parcel.writeFloat(grandTotal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DayOfficeBookingPricingResponse> {
        override fun createFromParcel(parcel: Parcel): DayOfficeBookingPricingResponse {
            return DayOfficeBookingPricingResponse(parcel)
        }

        override fun newArray(size: Int): Array<DayOfficeBookingPricingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
