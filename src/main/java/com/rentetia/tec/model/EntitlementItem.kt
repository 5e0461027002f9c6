/*
 * Wraps exactly one source object, either a coworking Entitlement or one of four meeting room
 * package kinds, behind a common set of display and quantity accessors. Each constructor records a
 * type tag and fills the single matching field, leaving the rest null. Most accessors do not read
 * the tag; they check the fields for null in a fixed order and take the first one set, while getId
 * and getSequence go by the tag. Text-producing methods read Android string resources through the
 * supplied Context, so they need a live Context.
 */
package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.R
import com.rentetia.tec.model.EntitlementItem.EntitlementItemType.*
import com.rentetia.tec.utils.DateUtils
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Date
import java.util.Locale

// Capacity shown when a package reports a capacity of 0
private const val MAX_CAPACITY = 19

class EntitlementItem {
    /**
     * Set only by the constructors; getId and getSequence switch on it, whereas the other
     * accessors look at which field is non-null, so reassigning these public fields can make the
     * two disagree.
     */
    var entitlementItemType: EntitlementItemType
    var meetingRoomPackage: AvailablePackage? = null
    var entitlement: Entitlement? = null
    var meetingRoomDiscountPackage: MeetingRoomDiscountPackage? = null
    var meetingRoomHourlyPackage: MeetingRoomHourlyPackage? = null
    var meetingRoomMonetaryPackage: MeetingRoomMonetaryPackage? = null

    /**
     * The sequence values run 0 for COWORKING to 4 for MEETING_ROOM_PACKAGE and are exposed by
     * getSequence.
     */
    enum class EntitlementItemType(
        val typeName: String,
        val sequence: Int
    ) {
        COWORKING("coworking", 0),
        MEETING_ROOM_HOURLY_PACKAGE("meeting_room_hourly_package", 1),
        MEETING_ROOM_MONETARY_PACKAGE("meeting_room_monetary_package", 2),
        MEETING_ROOM_DISCOUNT_PACKAGE("meeting_room_discount_package", 3),
        MEETING_ROOM_PACKAGE("meeting_room_package", 4)
    }

    constructor(entitlement: Entitlement) {
        entitlementItemType = COWORKING
        this.entitlement = entitlement
    }

    constructor(meetingRoomPackage: AvailablePackage) {
        entitlementItemType = MEETING_ROOM_PACKAGE
        this.meetingRoomPackage = meetingRoomPackage
    }

    constructor(meetingRoomHourlyPackage: MeetingRoomHourlyPackage) {
        entitlementItemType = MEETING_ROOM_HOURLY_PACKAGE
        this.meetingRoomHourlyPackage = meetingRoomHourlyPackage
    }

    constructor(meetingRoomMonetaryPackage: MeetingRoomMonetaryPackage) {
        entitlementItemType = MEETING_ROOM_MONETARY_PACKAGE
        this.meetingRoomMonetaryPackage = meetingRoomMonetaryPackage
    }

    constructor(meetingRoomDiscountPackage: MeetingRoomDiscountPackage) {
        entitlementItemType = MEETING_ROOM_DISCOUNT_PACKAGE
        this.meetingRoomDiscountPackage = meetingRoomDiscountPackage
    }

    /**
     * Returns the start date of the first non-null source, checked in the order entitlement,
     * hourly, monetary, discount, package; gives null when none is set or that source has no date.
     */
    private fun getStartDate(): String? {
        return when {
            entitlement != null -> entitlement?.startDate
            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.startDate
            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.startDate
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.startDate
            meetingRoomPackage != null -> meetingRoomPackage?.startDate
            else -> null
        }
    }

    /**
     * Same lookup order as getStartDate, reading the end date instead.
     */
    private fun getEndDate(): String? {
        return when {
            entitlement != null -> entitlement?.endDate
            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.endDate
            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.endDate
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.endDate
            meetingRoomPackage != null -> meetingRoomPackage?.endDate
            else -> null
        }
    }

    /** getId(), for callers that read it as a property. */
    val id: String
        /**
         * The JvmName renames the generated getter, which would otherwise have the same JVM
         * signature as getId() below.
         */
        @JvmName("idProperty") get() = getId()
    /**
     * A coworking item yields its entitlement id and a plain package yields its package id, each
     * falling back to an empty string when the source or id is null.
     */
    fun getId(): String {
        return when (entitlementItemType) {
            COWORKING -> entitlement?.id ?: ""
            MEETING_ROOM_HOURLY_PACKAGE -> throw NotImplementedError()
            MEETING_ROOM_MONETARY_PACKAGE -> throw NotImplementedError()
            MEETING_ROOM_DISCOUNT_PACKAGE -> throw NotImplementedError()
            MEETING_ROOM_PACKAGE -> meetingRoomPackage?.packageId ?: ""
        }
    }

    /**
     * Parses both dates with the API format that includes hours, then re-renders them with the
     * general year-month-date format as "start - end".
     */
    fun getDurationPeriod(context: Context): String {
        val dateFormat = DateUtils.getApiFormatWithHours(context)

        var parsedStartDate = Date()
        var parsedEndDate = Date()

        // Missing dates fall back to the current date
        try {
            // Start is parsed first, so if only the end date fails the start keeps its parsed
            // value and only the end shows the current date.
            parsedStartDate = dateFormat.parse(getStartDate())
            parsedEndDate = dateFormat.parse(getEndDate())
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val dateOutput = DateUtils.getGeneralYearMonthDateFormat(context)
        return "${dateOutput.format(parsedStartDate)} - ${dateOutput.format(parsedEndDate)}"
    }

    fun getEntitlementUsageString(): String {
        // Reads only the coworking entitlement; for a package item each interpolated value is null
        // and prints as the text "null".
        return "${entitlement?.remainingQuantity} / ${entitlement?.quantity} ${entitlement?.quantityUnit} remaining"
    }

    fun getEntitlementUsage(): Float? {
        return entitlement?.usageInHours
    }

    /**
     * A zero capacity becomes MAX_CAPACITY, e.g. 0 gives 19 and 8 stays 8; a null capacity, or a
     * coworking item with no package set, ends up as 0 through the fallback below.
     */
    fun getCapacity(context: Context): String {
        var capacity: Int? = 0

        if (meetingRoomHourlyPackage != null) {
            capacity =
                meetingRoomHourlyPackage?.capacity?.let { if (it == 0) MAX_CAPACITY else it }
        } else if (meetingRoomMonetaryPackage != null) {
            capacity =
                meetingRoomMonetaryPackage?.capacity?.let { if (it == 0) MAX_CAPACITY else it }
        } else if (meetingRoomDiscountPackage != null) {
            capacity =
                meetingRoomDiscountPackage?.capacity?.let { if (it == 0) MAX_CAPACITY else it }
        } else if (meetingRoomPackage != null) {
            capacity =
                if (meetingRoomPackage!!.maxCapacity == 0) MAX_CAPACITY else meetingRoomPackage!!.maxCapacity
        }

        return context.resources.getString(R.string.entitlement_capacity, capacity ?: 0)
    }

    /** getRemainingEntitlement(), for callers that read it as a property. */
    val remainingEntitlement: Float?
        @JvmName("remainingEntitlementProperty") get() = getRemainingEntitlement()
    /**
     * Hourly and discount packages derive the remainder as prorated quantity minus usage, with
     * nulls counted as 0, e.g. 10.0 prorated and 3.5 used gives 6.5; the other sources return
     * their stored remaining value, which may be null.
     */
    fun getRemainingEntitlement(): Float? {
        return when {
            entitlement != null -> entitlement?.remainingQuantity

            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.let {
                (it.proratedQuantity ?: 0.0f) - (it.usage ?: 0.0f)
            }

            meetingRoomMonetaryPackage != null -> {
                meetingRoomMonetaryPackage?.remainingCredit
            }
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.let {
                (it.proratedQuantity ?: 0.0f) - (it.usage ?: 0.0f)
            }

            meetingRoomPackage != null -> meetingRoomPackage?.remainingQuantity
            else -> null
        }
    }

    /**
     * Packages count as prorated when proratedQuantity differs from quantity, e.g. 7.5 against
     * 10.0 gives true; two nulls compare equal and give false. A plain meeting room package falls
     * through to false.
     */
    val isEntitlementProrated: Boolean get() {
        return when {
            entitlement != null -> entitlement?.isQuantityProrated ?: false

            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.proratedQuantity != meetingRoomHourlyPackage?.quantity

            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.proratedQuantity != meetingRoomMonetaryPackage?.quantity

            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.proratedQuantity != meetingRoomDiscountPackage?.quantity

            else -> false
        }
    }

    /**
     * Null flags count as false, and a plain meeting room package is never reported as recurring.
     */
    val isEntitlementRecurring: Boolean get() {
        return when {
            entitlement != null -> entitlement?.isRecurring
                ?: false

            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.isRecurring
                ?: false

            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.isRecurring
                ?: false

            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.isRecurring
                ?: false
            else -> false
        }
    }

    /** getEntitlementQuantity(), for callers that read it as a property. */
    val entitlementQuantity: Float?
        @JvmName("entitlementQuantityProperty") get() = getEntitlementQuantity()
    /**
     * Prefers the prorated quantity over the base quantity, e.g. prorated 5.0 and quantity 10.0
     * gives 5.0. Hourly and discount packages fall back to 0.0 when both are null, while
     * entitlements and monetary packages can return null.
     */
    fun getEntitlementQuantity(): Float? {
        return when {
            entitlement != null -> entitlement?.let {
                it.proratedQuantity ?: it.quantity
            }
            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.let {
                it.proratedQuantity ?: it.quantity ?: 0.0f
            }
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.let {
                it.proratedQuantity ?: it.quantity ?: 0.0f
            }
            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.let {
                it.proratedQuantity ?: it.quantity
            }

            meetingRoomPackage != null -> meetingRoomPackage?.quantity
            else -> null
        }
    }

    fun getDiscountPercentage(context: Context): String {
        // Monetary packages have no discount and always map to 0; the other package kinds default
        // a null discount to 0.
        val discount = when {
            entitlement != null -> entitlement?.discountPercentage
            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.discount ?: 0.0f
            meetingRoomMonetaryPackage != null -> 0.0f
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.discount ?: 0.0f
            meetingRoomPackage != null -> meetingRoomPackage?.discount ?: 0.0f
            else -> 0.0f
        }
        // Exactly 100 shows the free label; any other value is formatted with at most two
        // decimals, e.g. 12.5 as "12.5" and 20.0 as "20".
        return when (discount) {
            100.0f -> context.resources.getString(R.string.entitlement_discount_free)
            else -> context.resources.getString(
                R.string.entitlement_discount_percentage,
                DecimalFormat("0.##").format(discount)
            )
        }
    }

    /**
     * Puts each location on its own line, every line ending in a newline, so an empty list yields
     * an empty string.
     */
    fun getEntitlementLocations(context: Context): String {
        val builder = StringBuilder()
        for (currentLocation in getEntitlementLocationList()) {
            var location = currentLocation
            // Matching is case-insensitive under the root locale, so "Global" and "GLOBAL" are
            // also replaced by the localized label.
            if (location.toLowerCase(Locale.ROOT) == "global") {
                location = context.resources.getString(R.string.entitlement_location_global)
            }
            builder.append("$location\n")
        }
        return builder.toString()
    }

    /** getEntitlementLocationList(), for callers that read it as a property. */
    val entitlementLocationList: List<String>
        @JvmName("entitlementLocationListProperty") get() = getEntitlementLocationList()
    /**
     * Plain meeting room packages carry no locations here and always give an empty list, as does
     * an item with no source set.
     */
    fun getEntitlementLocationList(): List<String> {
        return when {
            entitlement != null -> entitlement?.locations ?: emptyList()
            meetingRoomHourlyPackage != null -> meetingRoomHourlyPackage?.locations ?: emptyList()
            meetingRoomMonetaryPackage != null -> meetingRoomMonetaryPackage?.locations
                ?: emptyList()
            meetingRoomDiscountPackage != null -> meetingRoomDiscountPackage?.locations
                ?: emptyList()
            meetingRoomPackage != null -> emptyList()
            else -> {
                emptyList()
            }
        }
    }

    /**
     * Coworking items are labelled recurring or standard by their flag, with a null flag taken as
     * standard; package kinds each map to a fixed label, and an item with no source set gets an
     * empty string.
     */
    fun getEntitlementCategory(context: Context): String {
        return when {
            entitlement != null -> {
                context.resources.getString(
                    if (entitlement?.isRecurring == true) R.string.entitlement_recurring
                    else R.string.entitlement_standard
                )
            }
            meetingRoomHourlyPackage != null -> context.resources.getString(R.string.entitlement_hourly_package)
            meetingRoomMonetaryPackage != null -> context.resources.getString(R.string.entitlement_monetary_package)
            meetingRoomDiscountPackage != null -> context.resources.getString(R.string.booking_meeting_room_discount_packages)
            meetingRoomPackage != null -> context.resources.getString(R.string.booking_meeting_room_packages)
            else -> ""
        }
    }

    /**
     * Reads the sequence of the type tag, so the result follows the constructor used, not which
     * field is currently set.
     */
    fun getSequence(): Int {
        return entitlementItemType.sequence
    }
}
