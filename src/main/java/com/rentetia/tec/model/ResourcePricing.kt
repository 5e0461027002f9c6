package com.rentetia.tec.model

import com.rentetia.tec.utils.NumberUtils.formatFloat

data class ResourcePricing(
    var roomCode: String,
    var bestPricingStrategyName: String,
    var initialPrice: Double,
    var finalPrice: Double,
    var taxIncludedFinalPrice: Double,
    var currencyCode: String,
    var isPackageApplicable: Boolean,
    var isPaymentSupported: Boolean,
    var availablePaymentMethod: List<String>?,
    var taxAmount: Double?,
    var isPromoCodeValid: Boolean?,
    var pricingMechanism: List<PricingMechanism>?,
    var availablePackages: List<AvailablePackage>?,
) {

    /**
     * A null list and an empty list both count as no discount.
     */
    private fun hasDiscount(): Boolean = !(pricingMechanism.isNullOrEmpty())

    /** getBasePricing(), for callers that read it as a property. */
    val basePricing: String
        @JvmName("basePricingProperty") get() = getBasePricing()
    fun getBasePricing(): String = formatFloat(currencyCode, initialPrice)

    /** getTotalDiscount(), for callers that read it as a property. */
    val totalDiscount: String?
        @JvmName("totalDiscountProperty") get() = getTotalDiscount()
    /**
     * Null unless a pricing mechanism is listed. The sign follows final minus initial, so 100
     * reduced to 80 yields -20.
     */
    fun getTotalDiscount(): String? = if (hasDiscount()) {
        val discount = finalPrice - initialPrice
        formatFloat(currencyCode, discount).toString()
    } else {
        null
    }

    /**
     * Formats the same value as getBasePricing, since both use initialPrice.
     */
    fun getSubTotal(): String = formatFloat(currencyCode, initialPrice)
    /** getSubTotal(), for callers that read it as a property. */
    val subTotal: String
        @JvmName("subTotalProperty") get() = getSubTotal()

    fun getGrandTotal(): String = formatFloat(currencyCode, finalPrice)
    /** getGrandTotal(), for callers that read it as a property. */
    val grandTotal: String
        @JvmName("grandTotalProperty") get() = getGrandTotal()

    fun formattedTaxPrice(): String = formatFloat(currencyCode, taxAmount)

    fun formattedTaxTotalPrice(): String =
        formatFloat(currencyCode, taxIncludedFinalPrice)

}
