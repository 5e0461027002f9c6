/*
 * Holds meeting room packages split into hourly, monetary and discount lists; each list is
 * nullable, so callers must handle a missing one.
 */
package com.rentetia.tec.retrofit.response

import com.rentetia.tec.model.MeetingRoomDiscountPackage
import com.rentetia.tec.model.MeetingRoomHourlyPackage
import com.rentetia.tec.model.MeetingRoomMonetaryPackage

data class MeetingRoomPackageResponse(
    val hourlyPackages: List<MeetingRoomHourlyPackage>?,
    val monetaryPackages: List<MeetingRoomMonetaryPackage>?,
    val discountPackages: List<MeetingRoomDiscountPackage>?
)
