/*
 * Binds one product row of a past order inside an order-history card. It reuses
 * FnbOrderingItemBaseAdapter's holder and list handling and fills in the name, option lines, unit
 * price and image, with the delete and edit buttons hidden.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.View

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.OrderingHistoryProduct
import com.rentetia.tec.utils.NumberUtils

open class FnbOrderingHistoryItemAdapter(private val context: Context,
                                    private val currencyCode: String,
                                    private val menuProductAdapterListener: FnbOrderingItemBaseAdapter.FnbShoppingCartAdapterListener<OrderingHistoryProduct>) : FnbOrderingItemBaseAdapter<OrderingHistoryProduct>(context, menuProductAdapterListener) {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val product: OrderingHistoryProduct = productListFiltered[position]

        holder.productNameTextView.text = product.name

        // Option texts are joined with newlines and no leading separator. For entries "Large" and
        // "No ice" the text is "Large\nNo ice". A null optionList leaves the field empty.
        val options = StringBuilder()
        product.optionList?.let { optionList ->
            for (entry in optionList) {
                if (options.isNotEmpty()) {
                    options.append("\n")
                }
                options.append(entry.extraOptionsText)
            }
        }

        holder.productInfoTextView.text = options.toString()
        // The text is the currency code, a space, then formatFloat's result for the unit price.
        holder.productPriceTextView.text = currencyCode + " " + NumberUtils.formatFloat(currencyCode, product.getUnitPrice())

        // For a null or empty path, any pending load for this recycled view is cancelled so an
        // earlier row's image cannot arrive late, and a fixed drawable is shown instead.
        val imagePath = product.image ?: ""
        if (imagePath.isNotEmpty()) {
            Picasso.with(context)
                    .load(imagePath)
                    .into(holder.productImageView)
        } else {
            Picasso.with(context).cancelRequest(holder.productImageView)
            holder.productImageView.setImageResource(R.drawable.header_background)
        }

        // Both buttons are hidden on every bind, so past orders cannot be deleted or edited from
        // this list.
        holder.deleteButton.visibility = View.GONE
        holder.editButton.visibility = View.GONE

    }

}
