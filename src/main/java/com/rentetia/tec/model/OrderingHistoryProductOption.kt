/*
 * Models one option of a product from a past order and renders it, with its chosen sub-options, as
 * one text line.
 */
package com.rentetia.tec.model

import com.google.gson.annotations.SerializedName

class OrderingHistoryProductOption(
    val id: Int,
    val name: String?,
    val image: String?,
    @SerializedName("subOptions")
    val subOptions: List<OrderingHistoryProductSubOption>?
) {
    /** getExtraOptionsText(), for callers that read it as a property. */
    val extraOptionsText: String
        @JvmName("extraOptionsTextProperty") get() = getExtraOptionsText()
    fun getExtraOptionsText(): String {
        val builder = StringBuilder().apply {
            append("$name: ")
            subOptions?.forEachIndexed { index, subOption ->
                append(if (index > 0) "|" else "")
                append(subOption.name)
                // A positive price is added in parentheses with a plus sign. A zero or negative
                // price adds nothing. A null name prints as "null", and null sub-options leave
                // only the name and colon.
                append("${if (subOption.price > 0) "(+${subOption.price})" else ""}")
            }
        }

        return builder.toString()
    }
}
