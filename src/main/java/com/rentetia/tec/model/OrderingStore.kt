/*
 * Represents an ordering store that can be passed between Android components as a Parcelable, and
 * answers whether it is open now and which hours it keeps today. Each schedule check lowercases
 * today's weekday name, looks it up in the OrderingSchedule and reads that day's OrderingWeekday.
 * The open-now check is gated by both the store's enabled flag and that day's enabled flag, while
 * the hours text is built from the day's lapses alone. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.rentetia.tec.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.TecApplication
import com.rentetia.tec.utils.DateUtils

data class OrderingStore (
    var id: String? = "",
    var centreId: Int = 0,
    var storeName: String? = null,
    var schedule: OrderingSchedule? = null,
    var description: String? = null,
    var logoImage: String? = null,
    var headerImage: String? = null,
    var phone: String? = null,
    var timezone: TimeZone? = null,
    var currency: String? = null,
    var isTaxIncludedInPrice: Boolean = false,
    var taxRate: Float? = null,
    var enabled: Boolean? = false,
    var createTime: String? = null,
    var updateTime: String? = null) : Parcelable{


    /**
     * Reads fields in the same order writeToParcel writes them; booleans come back from ints where
     * 1 means true, so a null enabled that was written as 0 returns as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable(OrderingSchedule::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(TimeZone.CREATOR::class.java.classLoader),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readFloat(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(centreId)
        parcel.writeString(storeName)
        parcel.writeParcelable(schedule, flags)
        parcel.writeString(description)
        parcel.writeString(logoImage)
        parcel.writeString(headerImage)
        parcel.writeString(phone)
        parcel.writeParcelable(timezone, flags)
        parcel.writeString(currency)
        parcel.writeInt(if (isTaxIncludedInPrice) 1 else 0)
        // A null taxRate is written as 0f, so after a round trip it reads back as 0f rather than
        // null.
        parcel.writeFloat(taxRate ?: 0f)
        parcel.writeInt(if (enabled == true) 1 else 0)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderingStore> {
        override fun createFromParcel(parcel: Parcel): OrderingStore {
            return OrderingStore(parcel)
        }

        override fun newArray(size: Int): Array<OrderingStore?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Only an explicit false counts as disabled; a null enabled is treated as enabled here.
     */
    fun isStoreDisable(): Boolean{
        return !(this.enabled ?: true)
    }
    fun isScheduleDisable(): Boolean{
        // The day counts as disabled when there is no schedule, no entry for today, or that entry
        // is not enabled.
        val currentWeekDay = DateUtils.getCurrentWeekDay().toLowerCase()

        val weekOfDaySchedule = this.schedule?.getWeekOfDaySchedule(currentWeekDay)

        val isToday = weekOfDaySchedule?.enabled ?: false

        return !isToday
    }

    //  Check if StoreMenu current time fall in its admin weekdaySchedule: start - end
    val isOperating: Boolean get() {
        val currentWeekDay = DateUtils.getCurrentWeekDay().toLowerCase()

        val weekOfDaySchedule = this.schedule?.getWeekOfDaySchedule(currentWeekDay)

        val isToday = weekOfDaySchedule?.enabled ?: false

        // Becomes true only when the store is explicitly enabled, today's entry is enabled and at
        // least one lapse contains the current time; a missing open or close defaults to 00:00:00,
        // and lapses must not be null on an enabled day because of the !! below.
        var isOperationTime = false
        if (enabled == true) {
            if (isToday) {
                val operatingHoursList = weekOfDaySchedule?.lapses
                for (operatingHour in operatingHoursList!!) {
                    val startTime = operatingHour.open ?: "00:00:00"
                    val endTime = operatingHour.close ?: "00:00:00"
                    if (DateUtils.isCurrentTimeWithinSchedule(startTime, endTime)) {
                        isOperationTime = true
                    }

                    DateUtils.convertTimeToDate(startTime)
                    DateUtils.convertTimeToDate(endTime)
                }
            }
        }
        return isOperationTime
    }

    /** getStoreOperatingHours(), for callers that read it as a property. */
    val storeOperatingHours: String
        /**
         * The JvmName keeps this getter's JVM name from clashing with the getStoreOperatingHours()
         * function.
         */
        @JvmName("storeOperatingHoursProperty") get() = getStoreOperatingHours()
    fun getStoreOperatingHours(): String {
        val currentWeekDay = DateUtils.getCurrentWeekDay().toLowerCase()

        val weekOfDaySchedule = this.schedule?.getWeekOfDaySchedule(currentWeekDay)
        // Joins each of today's lapses as "start - end" with " , " between them, so lapses
        // 09:00:00-12:00:00 and 13:00:00-17:00:00 give the two formatted ranges joined by " , ";
        // with no entry for today the result is empty, and neither enabled flag is consulted.
        val stringBuilder = StringBuilder()
        weekOfDaySchedule?.let {
            val operatingHoursList = weekOfDaySchedule.lapses
            for (operatingHour in operatingHoursList!!) {
                var startTime = operatingHour.open ?: "00:00:00"
                var endTime = operatingHour.close ?: "00:00:00"
                val startTimeDateFormat = DateUtils.convertTimeToDateString(TecApplication.APP.applicationContext, startTime)
                val endTimeDateFormat = DateUtils.convertTimeToDateString(TecApplication.APP.applicationContext, endTime)
                if(stringBuilder.isNotEmpty()) {
                    stringBuilder.append(" , ")
                }
                stringBuilder.append("$startTimeDateFormat - $endTimeDateFormat")
            }
        }

        return stringBuilder.toString()
    }


}
