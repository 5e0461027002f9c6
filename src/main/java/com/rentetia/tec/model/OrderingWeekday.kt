/*
 * Holds one weekday's ordering schedule: whether the day is enabled, which defaults to true, and
 * its list of OperatingHours lapses. It is Parcelable, writing the flag as an int where 1 means
 * true and then the typed list, and the parcel constructor reads them back in that order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class OrderingWeekday() : Parcelable{

    var enabled: Boolean = true
    var lapses: List<OperatingHours>? = null

    constructor(parcel: Parcel) : this() {
        enabled = parcel.readInt() == 1
        lapses = parcel.createTypedArrayList(OperatingHours.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeTypedList(lapses)
    }

    override fun toString(): String {
        return "OrderingWeekday(enabled=$enabled, lapses=$lapses)"
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderingWeekday> {
        override fun createFromParcel(parcel: Parcel): OrderingWeekday {
            return OrderingWeekday(parcel)
        }

        override fun newArray(size: Int): Array<OrderingWeekday?> {
            return arrayOfNulls(size)
        }
    }
}
