/*
 * Holds one booking's schedule, pricing, tax and payment fields, and carries it between Android
 * components as a Parcelable. The secondary constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR calls that constructor, so both lists must change
 * together. The other methods turn the stored prices into currency strings through
 * NumberUtils.formatFloat, and map status and paymentStatus to display text taken from a
 * fragment's string resources.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.R
import com.rentetia.tec.model.db.TimeZone
import com.rentetia.tec.ui.fragments.UpcomingBookingDetailsFragment
import com.rentetia.tec.utils.NumberUtils
import java.util.Locale

data class Booking(
    var bookingId:Int,
    var roomCode:String?,
    var startDate:String?,
    var endDate:String?,
    var timeZone: TimeZone?,
    var status:String?,
    var listPrice:Double,//without discs
    var finalPrice:Double,
    var isVcBooking: Boolean,
    var numberOfGuests:Int,
    var clientRemarks:String?,
    var organizerProfileId:String?,
    var isEditable: Boolean,
    var promoCode: String?,
    var pricingMechanism: List<PricingMechanism>?,
    var bookingChannel: String?,
    var paymentMethod: String?,
    var paymentTxnId: String?,
    var paymentStatus: String?,
    var taxAmount : Double?,
    var signageDisplay : String?,
    var taxLabel : String?,
    var taxRate : Double?,
    var taxIncludedFinalPrice : Double?,) : Parcelable {

    /**
     * Each read must match writeToParcel one for one, in the same position and with the same type.
     * The nullable tax fields were written as 0.0 when null, so they come back as 0.0 rather than
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(TimeZone::class.java.classLoader),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        mutableListOf<PricingMechanism>().apply {
            // readList fills the new list in place, and the cast lets the typed list accept its
            // elements. After unparcelling, pricingMechanism always holds a list object, which may
            // be empty.
            parcel.readList(this as MutableList<Any?>, PricingMechanism::class.java.classLoader)
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble()?:0.0,
        parcel.readDouble()?:0.0,
    ) {
    }

    /**
     * This order defines the parcel layout. Booleans are written as a single byte, 1 or 0, and
     * null tax values are written as 0.0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookingId)
        parcel.writeString(roomCode)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeParcelable(timeZone,flags)
        parcel.writeString(status)
        parcel.writeDouble(listPrice)
        parcel.writeDouble(finalPrice)
        parcel.writeByte(if (isVcBooking) 1 else 0)
        parcel.writeInt(numberOfGuests)
        parcel.writeString(clientRemarks)
        parcel.writeString(organizerProfileId)
        parcel.writeByte(if (isEditable) 1 else 0)
        parcel.writeString(promoCode)
        parcel.writeList(pricingMechanism)
        parcel.writeString(bookingChannel)
        parcel.writeString(paymentMethod)
        parcel.writeString(paymentTxnId)
        parcel.writeString(paymentStatus)
        parcel.writeDouble(taxAmount?:0.0)
        parcel.writeString(signageDisplay)
        parcel.writeString(taxLabel)
        parcel.writeDouble(taxRate?:0.0)
        parcel.writeDouble(taxIncludedFinalPrice?:0.0)
    }

    /**
     * These getters substitute an empty string for a null field, so callers always receive a
     * non-null String.
     */
    val startDateString get() = startDate ?: ""

    val endDateString get() = endDate ?: ""

    val roomId get() = roomCode ?: ""

    /**
     * The JvmName keeps this method from clashing with the generated getter for the
     * pricingMechanism list. Only the last entry's type decides the label: for example, types [3,
     * 0] give "Regular". A null list, an empty list or an unmapped type gives null.
     */
    @JvmName("getPricingMechanismName") fun getPricingMechanism(): String? {
        val type = pricingMechanism?.takeUnless { it.isEmpty() }
            ?.let { it.lastOrNull()?.type }

        return when(type) {
            0 -> "Regular"
            1,2,4 -> "Half/Full Day"
            3 -> "Package"
            else -> null
        }
    }

    fun getBasePricing(currency:String): String? {
        return NumberUtils.formatFloat(currency, listPrice)
    }

    /**
     * The presence of a discount is taken from whether any pricing mechanism entry exists, not
     * from comparing the two prices.
     */
    private fun hasDiscount() = pricingMechanism.isNullOrEmpty().not()

    /**
     * The value is finalPrice minus listPrice, so a discount comes out negative: a list price of
     * 100.0 and a final price of 80.0 give a formatted -20.0.
     */
    fun getTotalDiscount(currency:String) = if (hasDiscount()){
        "${NumberUtils.formatFloat(currency, finalPrice - listPrice)}"
    }else{
        null
    }

    fun getSubTotal(currency:String): String? {
        return NumberUtils.formatFloat(currency, listPrice)
    }

    fun getGrandTotal(currency:String): String? {
        return NumberUtils.formatFloat(currency, finalPrice)
    }

    fun formattedTaxPrice(currency:String): String? {
        return NumberUtils.formatFloat(currency, taxAmount)
    }

    fun formattedTaxTotalPrice(currency:String): String? {
        return NumberUtils.formatFloat(currency, taxIncludedFinalPrice)
    }

    /**
     * For a "Tentative" booking, Pending and Failed give the pay-now label, Paid gives the n/a
     * label, and any other value, including null, gives pay-later-from-company. For every other
     * status, only Paid gives pay-now.
     */
    fun getStatus(ctx: UpcomingBookingDetailsFragment): String? {
        return if(status == "Tentative") {
            when(paymentStatus) {
                "Pending" -> ctx.getString(R.string.settings_payment_setting_pay_now)
                "Paid" -> ctx.getString(R.string.payment_status_na)
                "Failed" -> ctx.getString(R.string.settings_payment_setting_pay_now)
                else -> ctx.getString(R.string.payment_status_pay_later_from_company)
            }
        } else {
            when(paymentStatus) {
                "Paid" -> ctx.getString(R.string.settings_payment_setting_pay_now)
                else -> ctx.getString(R.string.payment_status_pay_later_from_company)
            }
        }
    }

    /**
     * Falls back to an empty string when no case matches, such as a tentative booking with a null
     * paymentStatus or an unpaid non-tentative booking. Labels are uppercased using the default
     * locale.
     */
    fun getPaymentStatus(ctx: UpcomingBookingDetailsFragment): String {
        var status = ""
        if(this.status == "Tentative") {
            when(paymentStatus) {
                "Pending" -> status = ctx.getString(R.string.ordering_status_pending).uppercase(Locale.getDefault())
                "Paid" -> status = ctx.getString(R.string.payment_status_na)
                "Failed" -> status = ctx.getString(R.string.ordering_status_cancelled).uppercase(Locale.getDefault())
            }
        } else {
            if(paymentStatus == "Paid") {
                status = ctx.getString(R.string.paid).uppercase(Locale.getDefault())
            }
        }
        return status
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so that Android's Parcelable lookup finds it as the
     * static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<Booking> {
        override fun createFromParcel(parcel: Parcel): Booking {
            return Booking(parcel)
        }

        override fun newArray(size: Int): Array<Booking?> {
            return arrayOfNulls(size)
        }
    }
}
