/*
 * Confirms a placed order by playing a success animation once, showing the order number and
 * listing the store's cart items as an order summary. The store and order number arrive as intent
 * extras. The store's id selects which cart OrderingShoppingCartController returns and which cart
 * it resets. showOrderSummary copies the cart into the adapter before resetting it, so the summary
 * stays on screen while the stored cart is emptied. The history button closes this screen and
 * opens FnbOrderingHistoryActivity for the same store. The adapter's item callbacks have empty
 * bodies.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.OrderingShoppingCartController
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.ui.adapters.FnbOrderingItemBaseAdapter
import com.rentetia.tec.ui.adapters.FnbShoppingCartAdapter
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration

class FnbOrderingAcknowledgmentActivity : BaseActivity(), FnbOrderingItemBaseAdapter.FnbShoppingCartAdapterListener<ShoppingCartItem> {

    private lateinit var store: OrderingStore
    private lateinit var orderNumber: String
    private var shoppingCartItemList: List<ShoppingCartItem> = emptyList()
    private lateinit var cartAdapter: FnbShoppingCartAdapter

    private lateinit var orderSummaryRecyclerView: RecyclerView

    private lateinit var seeOrderHistoryButton: CustomButton

    private lateinit var successOrderingTitleTextView: TextView
    private lateinit var successOrderingMessageTextView: TextView
    private lateinit var successOrderingOrderNumberTextView: TextView
    private lateinit var successAnimationView: LottieAnimationView

    private val successAnimationJsonFile = "success-animation-gold.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordering_acknowledgment)

        // The store extra uses the key defined by FnbOrderingHistoryActivity, which is the same
        // key used when this screen opens the history. If it is missing, a default OrderingStore
        // is used, and getStoreId then falls back to an empty id.
        store = intent.extras?.getParcelable(FnbOrderingHistoryActivity.EXTRAS_ORDERING_STORE)
            ?: OrderingStore()

        // If no order number is passed, it becomes empty, so the number label shows just "#".
        orderNumber = intent.extras?.getString(EXTRAS_ORDER_NUMBER) ?: ""

        //Init view
        successAnimationView = findViewById(R.id.successAnimationView)
        successOrderingTitleTextView = findViewById(R.id.successOrderingTitleTextView)
        successOrderingMessageTextView = findViewById(R.id.successOrderingMessageTextView)
        successOrderingOrderNumberTextView = findViewById(R.id.successOrderingOrderNumberTextView)
        orderSummaryRecyclerView = findViewById(R.id.orderSummaryRecyclerView)
        seeOrderHistoryButton = findViewById(R.id.seeOrderHistoryButton)

        //Animation
        successAnimationView.setAnimation(successAnimationJsonFile)
        // The animation plays once and stops on its final frame instead of repeating.
        successAnimationView.loop(false)
        successAnimationView.playAnimation()

        //set UI
        successOrderingTitleTextView.setText(R.string.ordering_order_success_title)
        successOrderingMessageTextView.setText(R.string.ordering_order_success_message)
        successOrderingOrderNumberTextView.text = "#${orderNumber}"

        seeOrderHistoryButton.setSafeOnClickListener {
            Mixpanel.getInstance().seeOrderHistoryFromConfirmation(orderNumber)
            // This screen finishes before the history screen starts, so pressing back from the
            // history does not return to this confirmation.
            finish()
            val intent = Intent(this, FnbOrderingHistoryActivity::class.java)
            intent.putExtra(FnbOrderingHistoryActivity.EXTRAS_ORDERING_STORE, store)
            startActivity(intent)
        }

        cartAdapter = FnbShoppingCartAdapter(this, this, false)

        val llm = LinearLayoutManager(this)
        // The list's own size does not change when items change, so RecyclerView can skip
        // re-measuring it.
        orderSummaryRecyclerView.setHasFixedSize(true)
        orderSummaryRecyclerView.layoutManager = llm
        orderSummaryRecyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                this,
                R.color.common_gray
            )
        )
        orderSummaryRecyclerView.adapter = cartAdapter

        showOrderSummary()
    }

    private fun showOrderSummary() {
        // The cart must be read into shoppingCartItemList and handed to the adapter before the
        // controller's reset for this store id, because after that reset there would be no items
        // left to summarise.
        shoppingCartItemList = getShoppingCartItemList()
        cartAdapter.setDataList(shoppingCartItemList)
        // With an empty cart the summary list is removed from the layout entirely rather than
        // shown blank.
        orderSummaryRecyclerView.visibility = if (shoppingCartItemList.isNotEmpty()) View.VISIBLE else View.GONE

        //Reset all ordering item
        OrderingShoppingCartController.getInstance().reset(getStoreId())
    }

    private fun getShoppingCartItemList(): List<ShoppingCartItem> =
        OrderingShoppingCartController.getInstance().getShoppingCartItemList(getStoreId())

    /**
     * A null store id falls back to an empty string, so the controller calls still get a non-null
     * key.
     */
    private fun getStoreId(): String = store.id ?: ""

    override fun onOrderingItemSelected(item: ShoppingCartItem) {

    }

    override fun onDeleteOrderingItem(item: ShoppingCartItem) {

    }

    override fun onEditOrderingItem(item: ShoppingCartItem) {

    }

    companion object {
        /**
         * The caller passes the order number under this key. It is read in onCreate and shown with
         * a leading "#".
         */
        val EXTRAS_ORDER_NUMBER = "EXTRAS_ORDER_NUMBER"
    }
}
