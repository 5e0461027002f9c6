/*
 * Builds an extras option that holds only the one chosen sub-option and takes its id, name, image
 * and rank from the product extra's first option.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.OrderingProduct.ProductExtras

class SelectedProductExtrasOption(productExtra: ProductExtras, subOption: ProductExtras.ProductExtrasOption.ProductExtrasSubOption) : ProductExtras.ProductExtrasOption() {

    init {
        val pExtraOptions = ProductExtras.ProductExtrasOption()

        val subOptionsList = arrayListOf<ProductExtras.ProductExtrasOption.ProductExtrasSubOption>()
        subOptionsList.add(subOption)

        pExtraOptions.subOptions = subOptionsList

        // Take the base option details from the first option of the product extra
        productExtra.options?.get(0)?.let {
            id = it.id
            name = it.name
            image = it.image
            rank = it.rank
        }

        // Callers see the selection through this one-element list.
        this.subOptions = subOptionsList
    }
}
