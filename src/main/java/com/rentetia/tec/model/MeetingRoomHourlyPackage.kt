/*
 * Holds an hourly meeting-room package's terms and usage as mutable, nullable properties.
 */
package com.rentetia.tec.model

/**
 * Only the two dates have defaults, empty strings, so every other argument must be passed.
 */
data class MeetingRoomHourlyPackage(var startDate: String? = "", var endDate: String? = "",
                                    var isRecurring: Boolean?, var quantity: Float?, var proratedQuantity: Float?,
                                    var usage: Float?, var discount: Float?, var capacity: Int?, var locations: List<String>?)
