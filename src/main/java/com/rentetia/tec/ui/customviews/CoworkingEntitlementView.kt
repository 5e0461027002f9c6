/*
 * Shows, in a vertical list, the entitlement items that apply to the centre named by centreCode.
 * The init block inflates the layout, sets up the RecyclerView and adapter, and then filters the
 * given list once. The filtering looks up the centre, and through its cityId the city, in
 * TecDatabase. An item is kept when its location list holds the centre name, the city name or
 * "Global".
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.CentreEntitlementItemAdapter

import kotlinx.android.synthetic.main.dialog_coworking_booking_entitlement.view.*

class CoworkingEntitlementView(
    context: Context,
    val centreCode: String?,
    entitlementItemList: ArrayList<EntitlementItem>?,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs),
    CentreEntitlementItemAdapter.EntitlementItemAdapterListener {

    // Assigned in initRecyclerView, which init runs before updateResults so that the filtered list
    // has an adapter to go to.
    private var entitlementItemAdapter: CentreEntitlementItemAdapter? = null

    constructor(context: Context, centreCode: String?, entitlementItemList: ArrayList<EntitlementItem>?): this(context, centreCode, entitlementItemList, null)


    init {
        inflate(context, R.layout.dialog_coworking_booking_entitlement, this)
        initRecyclerView()
        Log.d(javaClass.name, "entitlementItemList: ${entitlementItemList?.size}")
        updateResults(entitlementItemList)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        coworkingBookingEntitlementRecyclerView.setHasFixedSize(true)
        coworkingBookingEntitlementRecyclerView.layoutManager = layoutManager
        entitlementItemAdapter = CentreEntitlementItemAdapter(this)
        coworkingBookingEntitlementRecyclerView.adapter = entitlementItemAdapter
    }

    private fun updateResults(sourceEntitlementItemList: ArrayList<EntitlementItem>?) {
        // A null or empty list returns before the adapter is given any data.
        if (sourceEntitlementItemList.isNullOrEmpty())
            return

        // Without a centre code nothing is shown
        val entitlementItemList: ArrayList<EntitlementItem> = sourceEntitlementItemList.let { list ->
            centreCode?.run {
                val centre: Centre? = TecDatabase.getInstance().getCentreByCentreCode(this)
                val centreName = centre?.centreName
                val cityName = centre?.cityId?.let { TecDatabase.getInstance().getCityByCityId(it)?.name }
                // For a centre whose city is London, an item listing only "London" is kept, and so
                // is one listing "Global"; an item listing only other places is dropped.
                list.filter { it.entitlementLocationList.contains(centreName) || it.entitlementLocationList.contains(cityName) || it.entitlementLocationList.contains("Global") }
                    .let { ArrayList(it) }
            } ?: ArrayList()
        }

        entitlementItemAdapter?.setDatas(entitlementItemList)
        entitlementItemAdapter?.notifyDataSetChanged()
    }

    // Details clicks from the adapter are received here and ignored.
    override fun onDetailsClick(entitlementItem: EntitlementItem) { }

}
