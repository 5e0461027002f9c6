/*
 * Keeps a user's favourite products per store as ShoppingCartItem lists inside a
 * ShoppingCartCollection, which the single instance loads from shared preferences when it is
 * created. Every change copies the store's list, edits the copy and hands it to updateItemList,
 * which puts it into the collection and saves the whole collection again. Items are matched by
 * productId, and a newly added one gets an id one above the store's highest. All read methods
 * query the in-memory collection.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.ShoppingCart
import com.rentetia.tec.model.ShoppingCartCollection
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.utils.SharedPrefUtils
import java.util.Collections
import java.util.Date

class OrderingFavouriteProductsController {
    private var shoppingCartCollection = ShoppingCartCollection()

    private var storeId: Int? = null
    private var creationDate: Date? = null
    private var updatedDate: Date? = null

    companion object {
        private var instance: OrderingFavouriteProductsController? = null

        fun getInstance(): OrderingFavouriteProductsController {
            if (instance == null)
                instance = OrderingFavouriteProductsController()
            return instance!!
        }
    }

    /**
     * Falls back to an empty collection when nothing has been saved yet.
     */
    init {
        shoppingCartCollection = SharedPrefUtils.getFavouriteProductCollection()
                ?: ShoppingCartCollection()
    }

    private fun updateItemList(storeId: String, itemList: MutableList<ShoppingCartItem>) {
        shoppingCartCollection.updateShoppingCartList(storeId, itemList)
        SharedPrefUtils.saveFavouriteProductCollection(shoppingCartCollection)
    }

    /**
     * Returns 0 for a store with no items, otherwise one more than its largest id; with ids 0, 3
     * and 5 the result is 6.
     */
    private fun getNewItemId(storeId: String): Long {
        if (this.getShoppingCartItemListByStore(storeId).isNullOrEmpty())
            return 0L
        else {

            val idList = mutableListOf<Long>()
            for (item in getShoppingCartItemListByStore(storeId)) {
                idList.add(item.id)
            }
            return (Collections.max(idList)) + 1
        }
    }

    /**
     * If an entry has the same productId, it is replaced by item exactly as passed, keeping item's
     * own id; otherwise a copy with a fresh id is appended. When productIds repeat, only the last
     * match is replaced.
     */
    fun addOrUpdateItem(storeId: String, item: ShoppingCartItem) {
        val itemList = mutableListOf<ShoppingCartItem>()
        itemList.addAll(getShoppingCartItemListByStore(storeId))

        // This copy is built even when a match is found, and then it is not used.
        val newItem =
            ShoppingCartItem(getNewItemId(storeId), item)

        var index: Int? =
            null

        itemList.forEachIndexed { i, listItem ->
            if (item.productId == listItem.productId)
                index = i
        }

        if (index != null) {
            itemList[index!!] = item
        } else
            itemList.add(newItem)
        updateItemList(storeId, itemList)
    }

    /**
     * Only the last entry with a matching productId is removed; the list is saved even when
     * nothing matched.
     */
    fun removeItem(storeId: String, item: ShoppingCartItem) {
        val itemList = mutableListOf<ShoppingCartItem>()
        itemList.addAll(getShoppingCartItemListByStore(storeId))

        var removeItem: ShoppingCartItem? = null
        for (i in itemList) {
            if (item.productId == i.productId)
                removeItem = i
        }
        removeItem?.let { itemList.remove(it) }
        updateItemList(storeId, itemList)
    }

    /**
     * Saves an empty list for the store rather than dropping its entry from the collection.
     */
    fun reset(storeId: String) {
        updateItemList(storeId, mutableListOf())
    }

    /**
     * This clears the in-memory collection; unlike the per-store changes, it does not call
     * saveFavouriteProductCollection.
     */
    fun resetAll() {
        shoppingCartCollection.reset()
    }

    private fun getShoppingCartItemListByStore(storeId: String): MutableList<ShoppingCartItem> =
        shoppingCartCollection.getShoppingCartListByStore(storeId)

    fun getShoppingCart(storeId: String): ShoppingCart? =
        shoppingCartCollection.getShoppingCartByStore(storeId)

    fun getShoppingCartItemList(storeId: String): MutableList<ShoppingCartItem> =
        getShoppingCartItemListByStore(storeId)

    /**
     * Items whose product is null are skipped, so the result can be shorter than the item list.
     */
    fun getProductItemList(storeId: String): ArrayList<MenuProductItem> {
        val productItemList = arrayListOf<MenuProductItem>()
        for (i in getShoppingCartItemListByStore(storeId)) {
            if (i.product != null)
                productItemList.add(MenuProductItem(i.product!!))
        }
        return productItemList
    }

    fun getFavouriteItem(storeId: String, productId: Int): ShoppingCartItem? {
        for (i in getShoppingCartItemListByStore(storeId)) {
            if (i.productId == productId)
                return i
        }
        return null
    }

    /**
     * Adds each item's unitPrice once; with items at 2.5 and 4.0 the total is 6.5, and an empty
     * store gives 0.0.
     */
    fun getTotalPrice(storeId: String): Double {
        var totalPrice = 0.0
        for (item in getShoppingCartItemListByStore(storeId)) {
            totalPrice += item.unitPrice
        }
        return totalPrice
    }

    fun isShoppingCartEmpty(storeId: String): Boolean {
        return getShoppingCartItemListByStore(storeId).isNullOrEmpty()
    }

    fun isFavouriteProduct(storeId: String,favouriteProductId: Int): Boolean {
        val items = getShoppingCartItemListByStore(storeId)
        return items.any { it.productId == favouriteProductId }
    }
}
