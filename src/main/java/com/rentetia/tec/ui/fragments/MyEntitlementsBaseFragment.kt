/*
 * Shared logic for screens that list a user's entitlements in a sticky-header list with
 * pull-to-refresh and an empty-state panel. When the view is created it attaches a
 * StickyHeaderLayoutManager, wires the swipe layout to fetch again, and starts a first fetch with
 * the spinner showing. Subclasses implement fetchEntitlementData and pass their items to
 * updateResults. updateResults stops the spinner and then either installs a fresh adapter with the
 * items ordered by sequence or shows the empty panel.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentetia.tec.R
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.EntitlementStickerHeaderAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

abstract class MyEntitlementsBaseFragment : BaseFragment() {
    /**
     * The adapter.
     */
    protected var entitlementItemAdapter: EntitlementStickerHeaderAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_reservation_event
    }

    /**
     * Left empty because this family of fragments does its view setup in onViewCreated.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The message text is cleared so that the empty panel shows only the drawable that
        // updateResults sets.
        requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message)!!.text = ""

        // setup the sticky headers
        val layoutManager = StickyHeaderLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view)!!.layoutManager = layoutManager
        // A pull turns the spinner on before calling the subclass fetch, and the same two calls
        // run once below for the first load, so every fetch starts with the spinner showing.
        requireView().findViewById<SwipeRefreshLayout>(R.id.reservations_event_list_swipe_layout)!!.setOnRefreshListener {
            setRefreshing(true)
            fetchEntitlementData()
        }
        setRefreshing(true)
        fetchEntitlementData()
    }

    /**
     * Implementations deliver their items through updateResults, which is the call here that turns
     * the spinner off.
     */
    abstract fun fetchEntitlementData()

    /**
     * Update ui with given entitlements.
     *
     * @param entitlementItemList The entitlements
     */
    protected fun updateResults(entitlementItemList: ArrayList<EntitlementItem>?) {
        // Results arrive asynchronously. Once the fragment has no activity or view,
        // requireActivity or requireView would throw, so the result is dropped.
        if (activity == null || view == null) {
            return
        }
        setRefreshing(false)

        // if entitlements, format and present
        if (entitlementItemList != null && entitlementItemList.size > 0) {
            // Each non-empty result gets a new adapter, so the previous list is replaced rather
            // than merged.
            entitlementItemAdapter = EntitlementStickerHeaderAdapter(requireActivity())
            // The items are sorted by getSequence in ascending order, so sequences 3, 1, 2 display
            // as 1, 2, 3. sortedBy is stable, so items with equal sequences keep their fetch
            // order.
            entitlementItemAdapter!!.setEntitlements(entitlementItemList.sortedBy { it.getSequence() })
            requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view)!!.adapter = entitlementItemAdapter
            requireView().findViewById<LinearLayout>(R.id.upcoming_empty)!!.visibility = View.GONE
        } else {
            // Both a null list and an empty list reach this branch. The drawable goes in the top
            // slot of the left, top, right, bottom arguments, so it appears above the message.
            requireView().findViewById<RegularTextView>(R.id.reservation_event_empty_message)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_results, 0, 0)
            requireView().findViewById<LinearLayout>(R.id.upcoming_empty)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Manage visual loading state.
     *
     * @param refreshing If refreshing
     */
    private fun setRefreshing(refreshing: Boolean) {
        // The swipe layout is looked up again on each call and checked for null before its spinner
        // is set.
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.reservations_event_list_swipe_layout) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.reservations_event_list_swipe_layout).isRefreshing = refreshing
        }
    }
}
