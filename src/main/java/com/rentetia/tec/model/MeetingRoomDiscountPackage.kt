/*
 * Holds a meeting-room discount package's dates, quantities, usage, discount, capacity and
 * locations.
 */
package com.rentetia.tec.model

/**
 * Only the dates have defaults; every other argument is required.
 */
data class MeetingRoomDiscountPackage(
        var startDate: String? = "",
        var endDate: String? = "",
        var isRecurring: Boolean?,
        var quantity: Float?,
        var proratedQuantity: Float?,
        var usage: Float?,
        var discount: Float?,
        var capacity: Int?,
        var locations: List<String>?
)
