/*
 * Carries one day-office booking, with its members, guests and pricing, so it can be passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, so adding or reordering a field needs matching edits in both.
 * Some nullable fields are written in primitive form and come back as 0, false or an empty string
 * instead of null. Two read-only properties expose the start and end times with null turned into
 * an empty string.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.retrofit.request.Guest
import com.rentetia.tec.retrofit.request.Member

data class DayOfficeBooking(
    var bookingId: String,
    var centreCode: String?,
    var startTime: String?,
    var endTime: String?,
    var status: String?,
    var dayOfficeCategoryName: String?,
    var hasExternalView: Boolean,
    var imageUrl: String?,
    var expectedMinimumNumberOfAttendees: Int?,
    var specialInstructions: String?,
    var isEditable: Boolean?,
    var members: List<Member>?,
    var guests: List<Guest>?,
    var pricingSummary: DayOfficeBookingPricing?
) : Parcelable {

    /**
     * A null bookingId read back here becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.createTypedArrayList(Member.CREATOR),
        parcel.createTypedArrayList(Guest.CREATOR),
        parcel.readParcelable(DayOfficeBookingPricing::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookingId)
        parcel.writeString(centreCode)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(status)
        parcel.writeString(dayOfficeCategoryName)
        parcel.writeByte(if (hasExternalView) 1 else 0)
        parcel.writeString(imageUrl)
        // A null attendee count is written as 0, so it is restored as 0, not null.
        parcel.writeInt(expectedMinimumNumberOfAttendees ?: 0)
        parcel.writeString(specialInstructions)
        // A null isEditable is written as false and is restored as false.
        parcel.writeByte(if (isEditable == true) 1 else 0)
        // The member and guest lists are rebuilt in the constructor with the Member and Guest
        // creators, so their element types must match those creators.
        parcel.writeTypedList(members)
        parcel.writeTypedList(guests)
        parcel.writeParcelable(pricingSummary, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DayOfficeBooking> {
        override fun createFromParcel(parcel: Parcel): DayOfficeBooking {
            return DayOfficeBooking(parcel)
        }

        override fun newArray(size: Int): Array<DayOfficeBooking?> {
            return arrayOfNulls(size)
        }
    }

    /** getStartDateString(), for callers that read it as a property. */
    val startDateString: String
        /**
         * The JVM name is changed because the property's default getter would compile to
         * getStartDateString() and clash with the function below.
         */
        @JvmName("startDateStringProperty") get() = getStartDateString()
    /**
     * Returns an empty string when startTime is null.
     */
    fun getStartDateString(): String {
        return startTime ?: ""
    }

    /** getEndDateString(), for callers that read it as a property. */
    val endDateString: String
        /**
         * Renamed for the same getter clash as startDateString.
         */
        @JvmName("endDateStringProperty") get() = getEndDateString()
    /**
     * Returns an empty string when endTime is null.
     */
    fun getEndDateString(): String {
        return endTime ?: ""
    }
}
