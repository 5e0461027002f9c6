/*
 * Holds one past order; Gson fills orderProductList from the JSON key products, and every field
 * except orderNumber and totalPrice is nullable.
 */
package com.rentetia.tec.model

import com.google.gson.annotations.SerializedName

data class OrderingHistory(val orderNumber: String,
                           @SerializedName("products")
                           val orderProductList: List<OrderingHistoryProduct>?,
                           val totalPrice: Float,
                           val billTo: String?,
                           val status: String?,
                           val creationDate: String?,
                           val timeZone: TimeZone?)
