package com.rentetia.tec.retrofit.request

import com.rentetia.tec.model.ShoppingCart

/**
 * Body of POST {path}/orders: the cart of one store, paid with paymentMethod.
 */
data class OrderingPlaceOrderRequest(
    val profileId: String,
    val paymentMethod: Int,
    val shoppingCart: ShoppingCart
)
