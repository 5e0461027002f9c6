/*
 * Groups one store's cart items under its store id. It writes them to a Parcel as a string
 * followed by a typed list, and the Parcel constructor reads them back in that order, using
 * ShoppingCartItem.CREATOR for the items.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class ShoppingCart(
        var storeId        : String?,
        var shoppingCartList: List<ShoppingCartItem>? = null
        ): Parcelable{

    constructor(parcel: Parcel): this (
            parcel.readString(),
            parcel.createTypedArrayList(ShoppingCartItem.CREATOR)
    )
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storeId)
        parcel.writeTypedList(shoppingCartList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * storeId is left out of this text, so two carts for different stores can print the same.
     */
    override fun toString(): String {
        return "ShoppingCart(shoppingCartList=$shoppingCartList)"
    }

    companion object CREATOR: Parcelable.Creator<ShoppingCart> {
        override fun createFromParcel(parcel: Parcel): ShoppingCart {
            return ShoppingCart(parcel)
        }

        override fun newArray(size: Int): Array<ShoppingCart?> {
            return  arrayOfNulls(size)
        }
    }
}
