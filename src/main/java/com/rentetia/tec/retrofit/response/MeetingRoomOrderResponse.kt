/*
 * Order result holding its ids, the pricing breakdown, and the next action as an untyped Gson
 * JsonObject.
 */
package com.rentetia.tec.retrofit.response

import com.google.gson.JsonObject

data class MeetingRoomOrderResponse(
    val orderId: String,
    val transactionId: String,
    val pricing: MeetingRoomOrderPricingResponse,
    val nextAction: JsonObject
)
