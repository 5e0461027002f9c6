/*
 * Price breakdown for a meeting room order: currency code, initial and final prices, and tax
 * details.
 */
package com.rentetia.tec.retrofit.response

data class MeetingRoomOrderPricingResponse(
    val currencyCode: String,
    val initialPrice: Double,
    val finalPrice: Double,
    val taxLabel: String,
    val taxRate: Double,
    val taxAmount: Double,
    val taxIncludedFinalPrice: Double
)
