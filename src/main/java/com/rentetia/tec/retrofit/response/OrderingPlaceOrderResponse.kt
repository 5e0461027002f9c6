/*
 * Carries a single order number read from the JSON key orderNumber.
 */
package com.rentetia.tec.retrofit.response

import com.google.gson.annotations.SerializedName

data class OrderingPlaceOrderResponse(
    @SerializedName("orderNumber") val orderNumber: String
)
