/*
 * Parcelable pair of a condition type and its details, written as the type then the nested details
 * and read back in that same order by the parcel constructor; CREATOR rebuilds instances from a
 * parcel.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Model class holding an availability condition.
 */
class AvailabilityCondition() : Parcelable {
    var type: String = "";
    var detail: AvailabilityConditionDetails = AvailabilityConditionDetails();

    constructor(parcel: Parcel) : this() {
        type = parcel.readString() ?: "";
        // A null nested value falls back to empty details, so detail is never null after reading.
        detail =
            parcel.readParcelable(AvailabilityConditionDetails.CREATOR.javaClass.classLoader)
                ?: AvailabilityConditionDetails();
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type);
        parcel.writeParcelable(detail, flags);
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object CREATOR : Parcelable.Creator<AvailabilityCondition> {
        override fun createFromParcel(parcel: Parcel): AvailabilityCondition {
            return AvailabilityCondition(parcel);
        }

        override fun newArray(size: Int): Array<AvailabilityCondition?> {
            return arrayOfNulls(size);
        }
    }
}
