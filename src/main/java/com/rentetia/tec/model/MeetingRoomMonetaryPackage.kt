/*
 * Holds a monetary meeting-room package, including its percentage discount and remaining credit,
 * as mutable, nullable properties.
 */
package com.rentetia.tec.model

/**
 * Only the dates default to empty strings; callers must supply every other argument.
 */
data class MeetingRoomMonetaryPackage(var startDate: String? = "", var endDate: String? = "",
                                      var isRecurring: Boolean?, var quantity: Float?, var proratedQuantity: Float?,
                                      var usage: Float?, var discountPercentage: Float?, var capacity: Int?,
                                      var remainingCredit: Float?, var locations: List<String>?)
