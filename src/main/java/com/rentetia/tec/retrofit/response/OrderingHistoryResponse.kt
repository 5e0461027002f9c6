/*
 * Wraps a list of ordering history entries read from the JSON key "items".
 */
package com.rentetia.tec.retrofit.response

import com.google.gson.annotations.SerializedName
import com.rentetia.tec.model.OrderingHistory

data class OrderingHistoryResponse(
    @SerializedName("items") val orderingHistoryList: List<OrderingHistory>
)
