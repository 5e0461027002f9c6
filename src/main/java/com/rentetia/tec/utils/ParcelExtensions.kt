/*
 * Stores a nullable Date in a Parcel as one long, so writeDate and readDate must sit at matching
 * positions in the parcel order.
 */
package com.rentetia.tec.utils

import android.os.Parcel
import java.util.Date

/**
 * Writes the date as its milliseconds since the epoch, or -1 for null; readDate reads it back.
 */
fun Parcel.writeDate(date: Date?) {
    writeLong(date?.time ?: -1L)
}

/**
 * Reads a date written by writeDate; -1 gives null.
 */
fun Parcel.readDate(): Date? {
    val time = readLong()
    return if (time != -1L) Date(time) else null
}
