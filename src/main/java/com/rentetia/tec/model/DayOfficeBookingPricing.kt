/*
 * Holds the price breakdown of a day-office booking (organizer, members, guests, three totals and
 * a currency code) and turns it into display strings. It is built either from a server pricing
 * response plus a currency code given by the caller, or rebuilt from a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Every text getter
 * formats its amount through NumberUtils.formatFloat with the stored currency, and the breakdown
 * methods combine that with Android string and plural resources. Several getters also have a
 * property form under a separate JVM name, so both call styles compile without a signature clash.
 */
package com.rentetia.tec.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.R
import com.rentetia.tec.retrofit.response.BasePricing
import com.rentetia.tec.retrofit.response.DayOfficeBookingPricingResponse
import com.rentetia.tec.retrofit.response.GuestPricing
import com.rentetia.tec.retrofit.response.MemberPricing
import com.rentetia.tec.utils.NumberUtils

class DayOfficeBookingPricing(
    val organizer: BasePricing?,
    val members: List<MemberPricing>?,
    val guests: List<GuestPricing>?,
    val subTotal: Float,
    val discountTotal: Float,
    var grandTotal: Float,
    var currency: String?
) : Parcelable {

    /**
     * Reads organizer, members, guests, subTotal, discountTotal, grandTotal and currency in the
     * same order writeToParcel writes them. Changing one side without the other shifts and
     * misreads every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BasePricing::class.java.classLoader),
        parcel.createTypedArrayList(MemberPricing),
        parcel.createTypedArrayList(GuestPricing),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()
    )

    /**
     * The response itself carries no currency, so the code passed here becomes the currency used
     * by every formatted amount.
     */
    constructor(currencyCode: String, dayOfficeBookingPricingResponse: DayOfficeBookingPricingResponse
                ) : this(
        dayOfficeBookingPricingResponse.organizer,
        dayOfficeBookingPricingResponse.members,
        dayOfficeBookingPricingResponse.guests,
        dayOfficeBookingPricingResponse.subTotal,
        dayOfficeBookingPricingResponse.discountTotal,
        dayOfficeBookingPricingResponse.grandTotal,
        currencyCode
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(organizer, flags)
        parcel.writeTypedList(members)
        parcel.writeTypedList(guests)
        parcel.writeFloat(subTotal)
        parcel.writeFloat(discountTotal)
        parcel.writeFloat(grandTotal)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    /** getMemberCount(), for callers that read it as a property. */
    val memberCount: Int
        @JvmName("memberCountProperty") get() = getMemberCount()
    /**
     * A null member list counts as zero. Otherwise the list size is returned as is, so each entry
     * counts even if it repeats.
     */
    fun getMemberCount(): Int {
        return if (members == null) 0 else
            members!!.size

    }
    /** getGuestCount(), for callers that read it as a property. */
    val guestCount: Int
        @JvmName("guestCountProperty") get() = getGuestCount()
    fun getGuestCount(): Int {
        return if (guests == null) 0 else
            guests!!.size

    }

    /**
     * The Float property subTotal already produces a JVM getSubTotal(), so this String-returning
     * text form needs its own JVM name. grandTotal uses the same scheme below.
     */
    @JvmName("getSubTotalText") fun getSubTotal() : String {
        return NumberUtils.formatFloat(currency, subTotal)
    }

    /**
     * Only a strictly positive discount counts, so zero or a negative value gives false.
     */
    fun hasDiscount() : Boolean {
        return discountTotal > 0f
    }

    /** getTotalDiscount(), for callers that read it as a property. */
    val totalDiscount: String?
        @JvmName("totalDiscountProperty") get() = getTotalDiscount()
    fun getTotalDiscount(): String? {
        // A discount of 5 yields "- " followed by the formatted 5. It returns null when there is
        // no discount, so callers can hide the row.
        return if(hasDiscount())"- ${NumberUtils.formatFloat(currency, discountTotal)}" else null
    }

    @JvmName("getGrandTotalText") fun getGrandTotal() : String {
        return NumberUtils.formatFloat(currency, grandTotal)
    }

    /** getBasePricing(), for callers that read it as a property. */
    val basePricing: String
        @JvmName("basePricingProperty") get() = getBasePricing()
    fun getBasePricing(): String {
        return NumberUtils.formatFloat(currency, organizer?.pricingItem?.subTotal)

    }

    /** getMemberTotalOriginalPricing(), for callers that read it as a property. */
    val memberTotalOriginalPricing: String
        @JvmName("memberTotalOriginalPricingProperty") get() = getMemberTotalOriginalPricing()
    fun getMemberTotalOriginalPricing(): String {
        // Sums each member's pricing-item subTotal, counting a missing item as 0. For example,
        // members at 20 and 30 give 50 before formatting, and a null or empty list formats 0.
        var total = 0f;
        members?.forEach { total += it.pricingItem?.subTotal ?: 0f }
        return NumberUtils.formatFloat(currency, total)
    }

    /** getGuestTotalOriginalPricing(), for callers that read it as a property. */
    val guestTotalOriginalPricing: String
        @JvmName("guestTotalOriginalPricingProperty") get() = getGuestTotalOriginalPricing()
    fun getGuestTotalOriginalPricing(): String {
        // Same summing rule as the member total, applied to guests.
        var total = 0f;
        guests?.forEach { total += it.pricingItem?.subTotal ?: 0f }
        return NumberUtils.formatFloat(currency, total)
    }

    /**
     * Joins the base-rate label and the organizer's unitAmount through the hour-only format. toInt
     * truncates, so 3.5 shows as 3, and a missing organizer or item shows 0.
     */
    fun getBasePricingBreakDown(context: Context): String {
        val hours = context.resources.getString(R.string.day_office_base_rate)
        return "$hours | ${context.resources.getString(R.string.time_format_hour_only,
                organizer?.pricingItem?.unitAmount?.toInt() ?: 0)}"
    }
    fun getMemberPricingBreakDown(context: Context): String {
        // Returns an empty string for a null or empty list. Otherwise it pairs the pluralised
        // member count with the first member's unitAmount, taken as the figure for all members.
        return if(members.isNullOrEmpty()) "" else {
            val numberOfMembers = getMemberCount()
            "${context.resources.getQuantityString(R.plurals.num_of_tec_member, numberOfMembers, numberOfMembers)} | " +
                    context.resources.getString(R.string.time_format_hour_only, members?.get(0)?.pricingItem?.unitAmount?.toInt() ?: 0)
        }
    }

    fun getGuestPricingBreakDown(context: Context): String {
        return if(guests.isNullOrEmpty()) "" else {
            val numberOfGuests = getGuestCount()
            // Only the first guest's unitAmount is shown. It is formatted as money in the currency
            // rather than truncated like the member hours.
            val perDay = guests?.get(0)?.pricingItem?.unitAmount
            "${context.resources.getQuantityString(R.plurals.num_of_guest, numberOfGuests, numberOfGuests)} | " +
                    context.resources.getString(R.string.day_office_day,
                            NumberUtils.formatFloat(currency, perDay))
        }
    }

    override fun toString(): String {
        return "$members , $guests, $grandTotal, $subTotal"
    }


    /**
     * Android finds this CREATOR to rebuild instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DayOfficeBookingPricing> {
        override fun createFromParcel(parcel: Parcel): DayOfficeBookingPricing {
            return DayOfficeBookingPricing(parcel)
        }

        override fun newArray(size: Int): Array<DayOfficeBookingPricing?> {
            return arrayOfNulls(size)
        }
    }
}
