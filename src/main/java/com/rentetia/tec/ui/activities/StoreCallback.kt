/*
 * Handles the store list fetched to open food and beverage ordering. A store whose id equals
 * storeId opens the ordering screen with the given category and product. Stores that do not match
 * are only logged. A null response opens nothing. An API failure opens the ordering screen without
 * arguments.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.utils.AppUtils

class StoreCallback(
    private val storeId: String,
    private val activity: MainActivity,
    private val categoryId: String,
    private val productId: String
) : ApiCallback<List<OrderingStore>> {

    override fun success(response: List<OrderingStore>?) {
        if (response != null) {
            for (it in response) {
                if (it.id == storeId) {
                    AppUtils.log("it.id == storeId")
                    activity.openFnbOrderingActivity(it, categoryId, productId)
                } else {
                    AppUtils.log(it.toString())
                }
            }
        }
    }

    override fun failure(apiError: ApiError?) {
        activity.openFnbOrderingActivity()
    }
}
