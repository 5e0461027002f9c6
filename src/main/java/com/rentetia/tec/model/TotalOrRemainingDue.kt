/*
 * Pairs a float amount with its currency code, which defaults to empty.
 */
package com.rentetia.tec.model

data class TotalOrRemainingDue(
    var currencyCode: String = "",
    var amount: Float,
)
