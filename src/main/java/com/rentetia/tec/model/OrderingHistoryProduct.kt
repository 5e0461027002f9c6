/*
 * Models a product from a past order and computes its unit price from its base price plus option
 * extras.
 */
package com.rentetia.tec.model

import com.google.gson.annotations.SerializedName

class OrderingHistoryProduct(
    val id: Int,
    val name: String?,
    val image: String?,
    val price: Float,
    val quantity: Int,
    @SerializedName("options")
    val optionList: List<OrderingHistoryProductOption>?
) {
    fun getUnitPrice(): Double {
        var unitPrice = 0.0
        optionList?.forEach { option ->
            option.subOptions?.forEach { subOption ->
                unitPrice += subOption.price
            }
        }
        // Float goes through its decimal string, so 2.1f adds as 2.1 rather than 2.0999999.
        return price.toString().toDouble() + unitPrice

    }
}
