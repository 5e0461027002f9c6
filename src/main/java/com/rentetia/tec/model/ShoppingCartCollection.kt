/*
 * Keeps one ShoppingCart per store and sends it through a Parcel as a single typed list. Updates
 * replace a store's whole cart, lookups search by store id, and reset sets the list to null, which
 * isEmpty treats the same as an empty list.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class ShoppingCartCollection(
        var shoppingCartCollection: List<ShoppingCart>? = null
): Parcelable{

    constructor(parcel: Parcel): this (
            parcel.createTypedArrayList(ShoppingCart.CREATOR)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(shoppingCartCollection)
    }

    fun updateShoppingCartList(storeId: String, shoppingItemList: List<ShoppingCartItem>){
        val cartMap: MutableMap<String,ShoppingCart> = hashMapOf()

        // Rebuilding through a map keyed by store id drops carts whose storeId is null and keeps
        // only the last cart when two share an id. The new list comes out in HashMap order. For
        // example, carts A and B plus an update for B leave two carts, with B's items replaced.
        shoppingCartCollection?.forEach { cart ->
            val sId = cart.storeId
            sId?.let {
                cartMap[it] = cart
            }
        }

        cartMap[storeId] = ShoppingCart(storeId,shoppingItemList)

        shoppingCartCollection = cartMap.values.toList()
    }

    /**
     * Items from every cart with a matching id go into a new list, so an unknown store returns an
     * empty list.
     */
    fun getShoppingCartListByStore(storeId: String): ArrayList<ShoppingCartItem>{
        val shoppingCartItemList = arrayListOf<ShoppingCartItem>()
        shoppingCartCollection?.forEach {
            if(it.storeId == storeId){
                it.shoppingCartList?.forEach { cartItem->
                    shoppingCartItemList.add(cartItem)
                }
            }
        }
        return shoppingCartItemList;
    }

    /**
     * Returns the first matching cart, or null when there is no list or no match.
     */
    fun getShoppingCartByStore(storeId: String) =
            shoppingCartCollection?.find { it.storeId == storeId }

    fun isEmpty() = (shoppingCartCollection == null || shoppingCartCollection?.isEmpty() == true)

    fun reset(){
        shoppingCartCollection = null
    }

    companion object CREATOR: Parcelable.Creator<ShoppingCartCollection> {
        override fun createFromParcel(parcel: Parcel): ShoppingCartCollection {
            return ShoppingCartCollection(parcel)
        }

        override fun newArray(size: Int): Array<ShoppingCartCollection?> {
            return  arrayOfNulls(size)
        }
    }
}
