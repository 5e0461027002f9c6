/*
 * Holds an optional ordering schedule for each day of the week and makes the set Parcelable. The
 * seven days are written and read in a fixed Sunday-to-Saturday order. getWeekOfDaySchedule maps a
 * lowercase English day name to the matching field.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import java.time.DayOfWeek

class OrderingSchedule() : Parcelable {
    var sunday: OrderingWeekday? = null

    var monday: OrderingWeekday? = null

    var tuesday: OrderingWeekday? = null

    var wednesday: OrderingWeekday? = null

    var thursday: OrderingWeekday? = null

    var friday: OrderingWeekday? = null

    var saturday: OrderingWeekday? = null

    /**
     * Reads the days in the same Sunday-first order writeToParcel writes them. A day written as
     * null comes back as null, and as? yields null instead of throwing for anything that is not an
     * OrderingWeekday.
     */
    constructor(parcel: Parcel) : this() {
        sunday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        monday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        tuesday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        wednesday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        thursday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        friday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
        saturday = parcel.readParcelable<Parcelable>(OrderingWeekday::class.java.classLoader) as? OrderingWeekday
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable accepts null, so a partly filled week can be written; flags pass through
        // to each OrderingWeekday.
        dest.writeParcelable(sunday, flags)
        dest.writeParcelable(monday, flags)
        dest.writeParcelable(tuesday, flags)
        dest.writeParcelable(wednesday, flags)
        dest.writeParcelable(thursday, flags)
        dest.writeParcelable(friday, flags)
        dest.writeParcelable(saturday, flags)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "OrderingSchedule(sunday=$sunday, monday=$monday, tuesday=$tuesday, wednesday=$wednesday, thursday=$thursday, friday=$friday, saturday=$saturday)"
    }

    /**
     * Matches only the exact lowercase name built from DayOfWeek: "monday" returns monday.
     * "Monday", "MON" or an empty string fall to else and return null, and a day that was never
     * set also returns null.
     */
    fun getWeekOfDaySchedule(weekOfDay: String): OrderingWeekday? {
        return when (weekOfDay) {
            DayOfWeek.SUNDAY.name.lowercase() -> {
                sunday
            }

            DayOfWeek.MONDAY.name.lowercase() -> {
                monday
            }

            DayOfWeek.TUESDAY.name.lowercase() -> {
                tuesday
            }

            DayOfWeek.WEDNESDAY.name.lowercase() -> {
                wednesday
            }

            DayOfWeek.THURSDAY.name.lowercase() -> {
                thursday
            }

            DayOfWeek.FRIDAY.name.lowercase() -> {
                friday
            }

            DayOfWeek.SATURDAY.name.lowercase() -> {
                saturday
            }

            else -> {
                null
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<OrderingSchedule> {
        override fun createFromParcel(parcel: Parcel): OrderingSchedule {
            return OrderingSchedule(parcel)
        }

        override fun newArray(size: Int): Array<OrderingSchedule?> {
            return arrayOfNulls(size)
        }
    }
}
