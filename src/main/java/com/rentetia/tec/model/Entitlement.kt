/*
 * Holds one entitlement record: its dates, resource type, unit, quantities, recurrence, discount,
 * hourly usage and locations. The quantity fields are nullable Floats.
 */
package com.rentetia.tec.model

data class Entitlement(
    var id: String = "",
    var startDate : String = "",
    var endDate : String = "",
    var resourceType : String = "",
    var quantityUnit : String = "",
    var quantity: Float?,
    var proratedQuantity: Float?,
    var isRecurring: Boolean,
    var discountPercentage: Float,
    var usageInHours: Float?,
    var isQuantityProrated: Boolean,
    var remainingQuantity: Float?,
    var locations: List<String>
)
