/*
 * Holds one day-office option for display and for passing between Android components, built from a
 * DayOfficeCategory response or restored from a Parcel. The category constructor copies and
 * reshapes the response fields. writeToParcel and the Parcel constructor must handle fields in the
 * same order for a round trip to work. The two get methods map the category string to localized
 * resource text and fall back to the small-office text for any unrecognized value.
 */
package com.rentetia.tec.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.R
import com.rentetia.tec.retrofit.response.DayOfficeCategory

class DayOfficeAvailability() : Parcelable {

    var centreCode: String = ""
    var centreName: String = ""
    var centreAddress: String = ""
    var amenities: List<String>? = null
    var photoUrl: String? = null
    var category: String = ""
    var capacity: String = ""
    var hasWindows: Boolean = false
    var isBookable: Boolean = false

    /**
     * centreName and centreAddress are not set here, so they stay empty until a caller assigns
     * them.
     */
    constructor(dayOfficeCategory: DayOfficeCategory) : this() {
        centreCode = dayOfficeCategory.centreCode
        // amenities holds at most one entry, "windows", and is an empty list rather than null when
        // there is no external view.
        amenities = if (dayOfficeCategory.hasExternalView) listOf("windows") else listOf()
        photoUrl = dayOfficeCategory.imageUrl
        category = dayOfficeCategory.categoryName
        // Capacity is a display range built from two numbers: a suggested minimum of 2 and a
        // largest room of 6 give "2 - 6".
        capacity = dayOfficeCategory.suggestedMinimumNumberOfPeople.toString() + " - " + dayOfficeCategory.capacityOfLargestRoom.toString()
        hasWindows = dayOfficeCategory.hasExternalView
        isBookable = dayOfficeCategory.isBookable
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean comes back from a
     * single byte, and any non-zero byte means true.
     */
    constructor(parcel: Parcel) : this() {
        centreCode = parcel.readString() ?: ""
        centreName = parcel.readString() ?: ""
        centreAddress = parcel.readString() ?: ""
        amenities = parcel.createStringArrayList()
        photoUrl = parcel.readString() ?: ""
        category = parcel.readString() ?: ""
        capacity = parcel.readString() ?: ""
        hasWindows = parcel.readByte() != 0.toByte()
        isBookable = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(centreCode)
        parcel.writeString(centreName)
        parcel.writeString(centreAddress)
        parcel.writeStringList(amenities)
        parcel.writeString(photoUrl)
        parcel.writeString(category)
        parcel.writeString(capacity)
        parcel.writeByte(if (hasWindows) 1 else 0)
        parcel.writeByte(if (isBookable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DayOfficeAvailability> {
        override fun createFromParcel(parcel: Parcel): DayOfficeAvailability {
            return DayOfficeAvailability(parcel)
        }

        override fun newArray(size: Int): Array<DayOfficeAvailability?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the exact, case-sensitive strings "Small", "Medium" and "Large" are matched, so "small"
     * gets the fallback text.
     */
    fun getCategoryName(context: Context): String {
        return when (category) {
            "Small" -> context.resources.getString(R.string.day_office_small)
            "Medium" -> context.resources.getString(R.string.day_office_medium)
            "Large" -> context.resources.getString(R.string.day_office_large)
            else -> context.resources.getString(R.string.day_office_small)
        }
    }

    /**
     * The seat ranges are fixed per category and do not read the capacity field, so "Large" shows
     * 7+ even when capacity says "2 - 6"; unknown categories get the 1-3 text.
     */
    fun getCategorySeatDesc(context: Context): String {
        return when (category) {
            "Small" -> context.resources.getString(R.string.booking_num_of_seats, "1-3 ")
            "Medium" -> context.resources.getString(R.string.booking_num_of_seats, "4-6 ")
            "Large" -> context.resources.getString(R.string.booking_num_of_seats, "7+ ")
            else -> context.resources.getString(R.string.booking_num_of_seats, "1-3 ")
        }
    }
}
