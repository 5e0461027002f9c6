/*
 * Keeps a shopping cart item list for each store in one shared controller. The list is loaded from
 * shared preferences when the controller is built and saved back after each add, remove, update or
 * per-store reset. Each of those mutators copies the store's current list, changes the copy and
 * passes it to updateItemList, which stores it in the collection and then saves the whole
 * collection. Items are matched by id, and addItem assigns ids itself. The getters read only the
 * in-memory collection.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.model.ShoppingCart
import com.rentetia.tec.model.ShoppingCartCollection
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.utils.SharedPrefUtils
import java.util.Collections
import java.util.Date

class OrderingShoppingCartController {

    companion object {
        private var instance: OrderingShoppingCartController? = null

        /**
         * Builds the instance on the first call and returns the same one after that.
         */
        fun getInstance(): OrderingShoppingCartController {
            if (instance == null)
                instance = OrderingShoppingCartController()

            return instance!!
        }
    }

    /**
     * Read once, when the instance is built; an empty collection is used when nothing was saved.
     */
    private var shoppingCartCollection: ShoppingCartCollection =
        SharedPrefUtils.getShoppingCartCollection() ?: ShoppingCartCollection()
    private var creationDate: Date? = null
    private var updatedDate: Date? = null
    private var storeId: Int? = null

    /**
     * Every change that is saved goes through here, so the in-memory collection and the stored
     * copy are updated together.
     */
    private fun updateItemList(storeId: String, itemList: List<ShoppingCartItem>) {
        shoppingCartCollection.updateShoppingCartList(storeId, itemList)
        SharedPrefUtils.saveShoppingCartCollection(shoppingCartCollection)
    }

    /**
     * New ids are one above the store's highest id: existing ids 0, 3 and 1 give 4, and an empty
     * cart gives 0.
     */
    private fun getNewItemId(storeId: String): Long {
        var newId: Long = 0
        if (getShoppingCartItemListByStore(storeId).isNotEmpty()) {
            val itemIdList: MutableList<Long> = mutableListOf()
            for (item in getShoppingCartItemListByStore(storeId))
                itemIdList.add(item.id)

            newId = Collections.max(itemIdList) + 1
        }

        return newId
    }

    fun addItem(storeId: String, item: ShoppingCartItem) {

        val itemList: MutableList<ShoppingCartItem> = mutableListOf()
        itemList.addAll(getShoppingCartItemListByStore(storeId))
        // The stored item is a copy with a fresh id, so any id the caller set is not used.
        itemList.add(ShoppingCartItem(getNewItemId(storeId), item))

        updateItemList(storeId, itemList)
    }

    fun removeItem(storeId: String, item: ShoppingCartItem) {

        val itemList: MutableList<ShoppingCartItem> = mutableListOf()
        itemList.addAll(getShoppingCartItemListByStore(storeId))

        var removeItem: ShoppingCartItem? = null
        // If several items share the id, the last one wins and only that one is removed; with no
        // match the list is saved unchanged.
        itemList.forEach { listItem: ShoppingCartItem ->
            if (item.id == listItem.id)
                removeItem = listItem
        }
        if (removeItem != null) {
            itemList.remove(removeItem)
        }

        updateItemList(storeId, itemList)
    }

    fun reset(storeId: String) {
        updateItemList(storeId, mutableListOf())
    }

    fun resetAll() {
        // Calls the collection's reset directly, without going through updateItemList.
        shoppingCartCollection.reset()
    }

    private fun getShoppingCartItemListByStore(storeId: String): List<ShoppingCartItem> {
        return shoppingCartCollection.getShoppingCartListByStore(storeId)
    }

    fun getShoppingCart(storeId: String): ShoppingCart? {
        return shoppingCartCollection.getShoppingCartByStore(storeId)
    }

    fun getShoppingCartItemList(storeId: String): List<ShoppingCartItem> {
        return getShoppingCartItemListByStore(storeId)
    }

    fun updateItem(storeId: String, item: ShoppingCartItem) {

        val itemList: MutableList<ShoppingCartItem> = mutableListOf()
        itemList.addAll(getShoppingCartItemListByStore(storeId))

        var updateIndex: Int? = null
        // The last item with a matching id is replaced; an item whose id is not in the list is not
        // added.
        itemList.forEachIndexed { index, listItem ->
            if (item.id == listItem.id)
                updateIndex = index
        }

        if (updateIndex != null) {
            itemList[updateIndex!!] = item
        }

        updateItemList(storeId, itemList)
    }

    fun getTotalPrice(storeId: String): Double {
        var totalPrice: Double = 0.0
        // Adds up unitPrice over the items: prices 2.5 and 4.0 give 6.5, and an empty cart gives
        // 0.0.
        getShoppingCartItemListByStore(storeId).forEach {
            totalPrice += it.unitPrice
        }
        return totalPrice
    }

    fun isShoppingCartEmpty(storeId: String): Boolean {
        return getShoppingCartItemListByStore(storeId).isEmpty()
    }
}
