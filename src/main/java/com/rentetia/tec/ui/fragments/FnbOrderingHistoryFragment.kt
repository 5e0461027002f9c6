/*
 * Shows the user's food-and-beverage order history and keeps it refreshed while orders are still
 * open. Each fetch asks ApiController for the history, wraps every entry in an
 * OrderingHistoryItem, counts waiting and collected orders, and hands the list to the adapter.
 * When the fragment becomes visible it fetches with looping on; if that result still has waiting
 * orders, a Handler re-fetches every five seconds until none are waiting. Pausing or becoming
 * invisible cancels the pending post and drops the Handler, so the next visible fetch can start a
 * new polling chain.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OrderingHistoryItem
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.retrofit.response.OrderingHistoryResponse
import com.rentetia.tec.ui.activities.FnbOrderingActivity
import com.rentetia.tec.ui.adapters.FnbOrderingHistoryAdapter
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration

class FnbOrderingHistoryFragment : BaseFragment(),
    FnbOrderingHistoryAdapter.OrderingHistoryAdapterListener {

    private lateinit var orderingHistoryRefreshLayout: SwipeRefreshLayout
    private lateinit var orderingHistoryRecyclerView: RecyclerView
    private lateinit var orderingHistoryEmptyLayout: LinearLayout
    private lateinit var orderingStartNewOrderButton: CustomButton

    private lateinit var orderingHistoryAdapter: FnbOrderingHistoryAdapter

    private var currencyCode = ""

    private var numberOfCompletedOrder: Int = 0
    private var numberOfWaitingOrder: Int = 0

    private lateinit var store: OrderingStore

    private var updateWidgetHandler: Handler? = null
    private val UPDATE_INTERVAL = 5000L
    /**
     * Reads the waiting count left by the last finished response, not by the fetch it starts,
     * because each fetch is asynchronous. It re-posts itself through the current Handler, so the
     * chain stops once the count is zero or the Handler has been cleared.
     */
    private var updateWidgetRunnable: Runnable = object : Runnable { override fun run() {
        if (numberOfWaitingOrder > 0) {
            fetchOrderingHistory()
            updateWidgetHandler?.postDelayed(this, UPDATE_INTERVAL)
        }
    } }

    /**
     * Passes the currency code and store through the fragment arguments, so onCreate can read them
     * back when the fragment is recreated.
     */
    fun newInstance(currencyCode: String, store: OrderingStore): FnbOrderingHistoryFragment {
        val fragment = FnbOrderingHistoryFragment()
        val bundle = Bundle()
        bundle.putSerializable(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        bundle.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "$" and an empty OrderingStore when the arguments are missing. Every
        // history item and the adapter are built with these values.
        currencyCode = arguments?.getString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE) ?: "$"
        store = arguments?.getParcelable(FnbOrderingFragment.EXTRAS_STORE) ?: OrderingStore()
    }

    override fun getLayoutId(): Int = R.layout.fragment_fnb_ordering_history

    override fun initView(view: View, savedInstanceState: Bundle?) {
        orderingHistoryRefreshLayout = view.findViewById(R.id.orderingHistoryLayout)
        orderingHistoryRecyclerView = view.findViewById(R.id.orderingHistoryRecyclerView)
        orderingHistoryEmptyLayout = view.findViewById(R.id.orderingHistoryEmptyLayout)
        orderingStartNewOrderButton = view.findViewById(R.id.orderingStartNewOrderButton)

        // Setup refresh layout
        orderingHistoryRefreshLayout.setOnRefreshListener {
            // Turns the spinner on for a pull-to-refresh. Both the success and the failure
            // callback turn it off again.
            setRefreshing(true)
            fetchOrderingHistory()
        }

        // Setup start new order button
        orderingStartNewOrderButton.setSafeOnClickListener { activity?.finish() }

        // Setup recycler view
        orderingHistoryRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(SimpleDividerItemDecoration(activity as Context, R.color.common_gray))
            // The adapter must exist before the first fetch below, because the success callback
            // writes into it.
            orderingHistoryAdapter =
                FnbOrderingHistoryAdapter(activity as Context, currencyCode, this@FnbOrderingHistoryFragment)
            adapter = orderingHistoryAdapter
        }

        // Fetch ordering history
        fetchOrderingHistory()
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        orderingHistoryRefreshLayout.isRefreshing = isRefreshing
    }

    /**
     * Only a call with looping true can start polling. The runnable calls this with the default
     * false, so its own fetches never try to start a second chain.
     */
    private fun fetchOrderingHistory(looping: Boolean = false) {
        ApiController.getInstance().getOrderingHistory(object :
            ApiCallback<OrderingHistoryResponse> {
            override fun success(responseModel: OrderingHistoryResponse?) {
                setRefreshing(false)
                // The counters are reset before the recount, so they describe only this response.
                // For example, two Pending, one Received and one Collected order give 3 waiting
                // and 1 completed.
                numberOfCompletedOrder = 0
                numberOfWaitingOrder = 0
                val orderingHistoryList = ArrayList<OrderingHistoryItem>()
                // A null response or a null list gives an empty list. That shows the empty layout
                // and leaves the waiting count at 0, which ends any polling.
                responseModel?.orderingHistoryList?.forEach { history ->
                    OrderingHistoryItem(history, store, currencyCode).apply {
                        orderingHistoryList.add(this)
                        when (status) {
                            OrderingHistoryItem.OrderStatus.Received,
                            OrderingHistoryItem.OrderStatus.Pending -> {
                                numberOfWaitingOrder += 1
                            }
                            OrderingHistoryItem.OrderStatus.Collected -> {
                                numberOfCompletedOrder += 1
                            }
                            else -> {
                                // Other statuses are not counted
                            }
                        }
                    }
                }
                orderingHistoryAdapter.setDataList(orderingHistoryList)
                showOrHideEmptyResultLayout(orderingHistoryList)
                // Starts polling only for a visibility-driven fetch that still has Received or
                // Pending orders.
                if (looping && numberOfWaitingOrder > 0) {
                    startLoopingJob()
                }
            }

            override fun failure(error: ApiError?) {
                setRefreshing(false)
                activity?.apply {
                    val title = getString(R.string.error)
                    // Uses the generic server-error text when no ApiError is supplied.
                    val message = error?.getErrorMessage(activity as Context) ?: getString(R.string.api_error_500_message)
                    (activity as? FnbOrderingActivity)?.showPrompt(title, message)
                }
            }
        })
    }

    private fun showOrHideEmptyResultLayout(historyList: List<OrderingHistoryItem>) {
        orderingHistoryEmptyLayout.visibility = if (historyList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Cancel requests from history rows are ignored here.
     */
    override fun onOrderCancel(item: ShoppingCartItem) {
        // Do nothing
    }

    private fun startLoopingJob() {
        // Guards against a second Handler, so repeated visible fetches never stack several
        // runnable chains.
        if (updateWidgetHandler == null) {
            updateWidgetHandler = Handler()
            updateWidgetHandler?.postDelayed(updateWidgetRunnable, UPDATE_INTERVAL)
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending refresh. Clearing the Handler also stops a runnable that is already
        // running from re-posting, and lets startLoopingJob create a new Handler later.
        updateWidgetHandler?.removeCallbacks(updateWidgetRunnable)
        updateWidgetHandler = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Each time the page becomes visible, it fetches again with looping enabled.
            fetchOrderingHistory(true)
        } else {
            updateWidgetHandler?.removeCallbacks(updateWidgetRunnable)
            updateWidgetHandler = null
        }
    }
}
