/*
 * Mutable snapshot of one coworking centre's details, quotas and booking flags, filled by setting
 * properties after the no-argument constructor and sent between Android components as a
 * Parcelable. The parcel constructor reads fields in the order writeToParcel writes them, with
 * booleans stored as single bytes and conditions as a typed list of AvailabilityCondition.
 * getCoworkingCentreStatus reduces the canBook and isCentreOpen flags to a ResourceItem status.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

class CoworkingCentreAvailability(): Parcelable {
   var centreCode : String = ""
   var centreName : String = ""
   var centreAddress : String = ""
   var amenities : List<String>? = null
   var photoUrl : String? = null

   var availability : String = ""
   var bookingCount = 0

   var bookableQuota = 0
   var totalQuota = 0

   var isCentreOpen : Boolean = false
   var canBook : Boolean = false
   var canWalkIn : Boolean = false

   var conditions: List<AvailabilityCondition>? = null

   /**
    * Null strings read from the parcel become empty strings, so a photoUrl written as null comes
    * back as "" rather than null, while amenities and conditions stay null when written as null
    * lists.
    */
   constructor(parcel: Parcel) : this() {
      centreCode = parcel.readString() ?: ""
      centreName = parcel.readString() ?: ""
      centreAddress = parcel.readString() ?: ""
      amenities = parcel.createStringArrayList()
      photoUrl = parcel.readString() ?: ""

      availability = parcel.readString() ?: ""
      bookingCount = parcel.readInt()

      bookableQuota = parcel.readInt()
      totalQuota = parcel.readInt()

      // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
      isCentreOpen = parcel.readByte() != 0.toByte()
      canBook = parcel.readByte() != 0.toByte()
      canWalkIn = parcel.readByte() != 0.toByte()

      conditions = parcel.createTypedArrayList(AvailabilityCondition.CREATOR)
   }

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(centreCode)
      parcel.writeString(centreName)
      parcel.writeString(centreAddress)
      parcel.writeStringList(amenities)
      parcel.writeString(photoUrl)

      parcel.writeString(availability)
      parcel.writeInt(bookingCount)

      parcel.writeInt(bookableQuota)
      parcel.writeInt(totalQuota)

      parcel.writeByte(if (isCentreOpen) 1 else 0)
      parcel.writeByte(if (canBook) 1 else 0)
      parcel.writeByte(if (canWalkIn) 1 else 0)

      parcel.writeTypedList(conditions)
   }

   /** getCoworkingCentreStatus(), for callers that read it as a property. */
   val coworkingCentreStatus: ResourceItem.CoworkingCentreStatus
       /**
        * The separate JVM name keeps this getter from compiling to the same signature as
        * getCoworkingCentreStatus(), which would otherwise clash.
        */
       @JvmName("coworkingCentreStatusProperty") get() = getCoworkingCentreStatus()
   fun getCoworkingCentreStatus(): ResourceItem.CoworkingCentreStatus {
      // canBook is checked first, so a centre with canBook true and isCentreOpen false is
      // AVAILABLE; open but not bookable gives WALKIN_ONLY; canWalkIn and the quotas are not
      // consulted.
      return when {
            canBook -> ResourceItem.CoworkingCentreStatus.AVAILABLE
            isCentreOpen -> ResourceItem.CoworkingCentreStatus.WALKIN_ONLY
            else -> ResourceItem.CoworkingCentreStatus.UNAVAILABLE
      }
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<CoworkingCentreAvailability> {
      override fun createFromParcel(parcel: Parcel): CoworkingCentreAvailability {
         return CoworkingCentreAvailability(parcel)
      }

      override fun newArray(size: Int): Array<CoworkingCentreAvailability?> {
         return arrayOfNulls(size)
      }
   }
}
