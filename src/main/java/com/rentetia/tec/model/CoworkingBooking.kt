/*
 * Mutable record of one coworking booking: its id, date, centre details, status, photo link and
 * amenity list, all nullable. It can be passed between Android components as a Parcelable. The
 * parcel constructor reads seven strings and then a string list, in the order writeToParcel writes
 * them.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

data class CoworkingBooking(var coworkingBookingId: String?,
                            var date: String?,
                            var centreCode: String?,
                            var status: String?,
                            var centreName: String?,
                            var centreAddress: String?,
                            var photoUrl: String?,
                            var amenities: List<String>?
) : Parcelable {

   /**
    * createStringArrayList gives back null when writeStringList was handed a null list, so a null
    * amenities survives the round trip as null rather than an empty list.
    */
   constructor(parcel: Parcel) : this(
           parcel.readString(),
           parcel.readString(),
           parcel.readString(),
           parcel.readString(),
           parcel.readString(),
           parcel.readString(),
           parcel.readString(),
           parcel.createStringArrayList()) {
   }

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(coworkingBookingId)
      parcel.writeString(date)
      parcel.writeString(centreCode)
      parcel.writeString(status)
      parcel.writeString(centreName)
      parcel.writeString(centreAddress)
      parcel.writeString(photoUrl)
      parcel.writeStringList(amenities)
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<CoworkingBooking> {
      override fun createFromParcel(parcel: Parcel): CoworkingBooking {
         return CoworkingBooking(parcel)
      }

      override fun newArray(size: Int): Array<CoworkingBooking?> {
         return arrayOfNulls(size)
      }
   }
}
