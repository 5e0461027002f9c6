/*
 * Shows shopping-cart items in the shared row layout, newest first by id, with name, extras, price
 * and photo. setDataList sorts once and fills both lists of the base class, and onBindViewHolder
 * reads each row by position from the shown list. When isEditable is false, the edit and delete
 * buttons are hidden and the info text loses its right padding.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.View

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.utils.AppUtils

open class FnbShoppingCartAdapter @JvmOverloads constructor(
    private val context: Context,
    private val menuProductAdapterListener: FnbOrderingItemBaseAdapter.FnbShoppingCartAdapterListener<ShoppingCartItem>,
    private val isEditable: Boolean=true
) :
    FnbOrderingItemBaseAdapter<ShoppingCartItem>(context, menuProductAdapterListener) {

    override fun setDataList(productList: List<ShoppingCartItem>) {
        // Sorting by descending id turns ids 3, 7, 5 into the order 7, 5, 3.
        this.productList = productList.sortedByDescending { it.id }
        productListFiltered = this.productList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val productItem = productListFiltered[position]

        holder.productNameTextView.text = productItem.displayName

        val extras = StringBuilder()

        // Joins extras one per line, adding a newline only before the second and later entries, so
        // Rice and Egg become Rice, a line break, then Egg.
        for (extraOption in productItem.selectedProductExtras) {
            if (extras.isNotEmpty()) {
                extras.append("\n")
            }
            extras.append(extraOption)
        }


        val productExtraOptionsName = extras.toString()
        holder.productInfoTextView.text = productExtraOptionsName
        holder.productPriceTextView.text =
            productItem.displayPrice

        val productPhotoUrl = productItem.productPhotoUrl
        // A recycled row may still have a load pending for an earlier item, so the request is
        // cancelled before the placeholder is set; otherwise the old image could arrive later.
        if (productPhotoUrl.isNullOrEmpty()) {
            Picasso.with(context).cancelRequest(holder.productImageView)
            holder.productImageView.setImageResource(R.drawable.header_background)
        } else {
            Picasso.with(context).load(productPhotoUrl).into(holder.productImageView)
        }
        if (isEditable) {
            // Reserves 80dp on the right of the info text while the buttons are shown; the else
            // branch resets it to 0 because holders are reused across rows.
            holder.productInfoTextView.setPadding(0, 0, AppUtils.dpToPx(80F, context).toInt(), 0)
            // Edit is offered only when the item has extras to change.
            holder.editButton.visibility = if (extras.isEmpty()) View.GONE else View.VISIBLE
            holder.editButton.setOnClickListener {
                menuProductAdapterListener.onEditOrderingItem(productItem)
            }
            holder.deleteButton.setOnClickListener {
                menuProductAdapterListener.onDeleteOrderingItem(productItem)
            }
        } else {
            holder.productInfoTextView.setPadding(0, 0, 0, 0)
            holder.editButton.visibility = View.GONE
            holder.deleteButton.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return productListFiltered.size
    }
}
