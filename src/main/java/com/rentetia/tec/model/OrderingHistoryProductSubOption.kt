package com.rentetia.tec.model

/**
 * A chosen sub-option of an ordered product's option; its price is added to the product price.
 */
class OrderingHistoryProductSubOption(
    val name: String?,
    val price: Float
)
