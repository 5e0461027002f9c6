/*
 * Shows a fixed list of eight service categories in a swipe-refresh list and opens the
 * service-request message screen for the one tapped. onCreate binds the views, then
 * initRecyclerView builds the items from string and drawable resources and hands them to
 * ServiceRequestItemAdapter, with this activity as its listener. A tap comes back through
 * onDetailsClick, which logs the service name to Mixpanel and passes that same name on as the
 * prefilled subject of the next screen.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ServiceRequestItem
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.ServiceRequestItemAdapter
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration

/**
 * Declared open so it can be subclassed; it implements the adapter listener itself, which is how
 * row taps reach onDetailsClick.
 */
open class ServiceRequestActivity : BaseActivity(), ServiceRequestItemAdapter.ServiceRequestItemAdapterListener {

    /**
     * All three views are lateinit and bound in onCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serviceRequestRecyclerView: RecyclerView
    private lateinit var serviceRequestAdapter: ServiceRequestItemAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_request)

        initToolbar(findViewById(R.id.info_toolbar), resources.getString(R.string.service_our_services))
        setSupportActionBar(findViewById(R.id.info_toolbar))

        // Both lookups must run before initRecyclerView, which reads these two fields.
        refreshLayout = findViewById(R.id.serviceRequestRefreshLayout)
        serviceRequestRecyclerView = findViewById(R.id.serviceRequestRecyclerView)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Nothing is reloaded on a swipe; the listener only clears the spinner at once, as the
        // list is built a single time from resources.
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = false
        }

        serviceRequestRecyclerView.layoutManager = LinearLayoutManager(this)
        serviceRequestRecyclerView.addItemDecoration(SimpleDividerItemDecoration(this, R.color.white_two))

        //Static service items list
        val items: MutableList<ServiceRequestItem> = mutableListOf()
        // Ids run 0 to 7 in display order. The titles use the same string resources that
        // ServiceRequestDirectMessageActivity maps back to slug keys, so a title changed here must
        // change there too, or that screen finds no key for its share link.
        items.add(
            ServiceRequestItem(
                0,
                getString(R.string.service_business_concierge),
                getString(R.string.service_request_business_concierge),
                R.drawable.service_business_concierge_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                1,
                getString(R.string.service_professional_services),
                getString(R.string.service_request_professional_services),
                R.drawable.service_professional_services_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                2,
                getString(R.string.service_building_safefy),
                getString(R.string.service_request_building_safety),
                R.drawable.service_building_safety_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                3,
                getString(R.string.service_it_connectivity),
                getString(R.string.service_request_it_connectivity),
                R.drawable.service_it_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                4,
                getString(R.string.service_office_supplies),
                getString(R.string.service_request_office_supply),
                R.drawable.service_office_supplies_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                5,
                getString(R.string.service_equipment_and_furniture),
                getString(R.string.service_request_equipment_n_furniture),
                R.drawable.service_equipment_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                6,
                getString(R.string.service_food_n_beverage_services),
                getString(R.string.service_request_food_n_beverage_service),
                R.drawable.service_fnb_thumb
            )
        )
        items.add(
            ServiceRequestItem(
                7,
                getString(R.string.service_transport),
                getString(R.string.service_request_transport),
                R.drawable.service_transport_thumb
            )
        )
        // The adapter takes this activity as its listener; it is cleared, filled with the eight
        // items and told to redraw before it is attached to the list.
        serviceRequestAdapter = ServiceRequestItemAdapter(this)
        serviceRequestAdapter.clearDatas()
        serviceRequestAdapter.addDatas(items)
        serviceRequestAdapter.notifyDataSetChanged()

        serviceRequestRecyclerView.adapter = serviceRequestAdapter
    }

    /**
     * Builds a GenericDialog from a Bundle carrying "title" and "message" and shows it tagged with
     * this activity's localClassName; both callbacks are empty.
     */
    private fun showAlertMessage(title: String, message: String) {
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        val dialog = GenericDialog().apply {
            arguments = args
            setCallback(object : GenericDialogListener {
                override fun ok() {

                }

                override fun cancel() {

                }
            })
        }
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * A null serviceName reaches Mixpanel as "", while the extra is stored as null; the next
     * screen reads that back as "" too, so its subject box starts empty.
     */
    override fun onDetailsClick(serviceRequestItem: ServiceRequestItem) {
        Mixpanel.getInstance().clickService(serviceRequestItem.serviceName ?: "")
        val intent = Intent(this@ServiceRequestActivity, ServiceRequestDirectMessageActivity::class.java)
        intent.putExtra("EXTRA_PREFILLED_SUBJECT", serviceRequestItem.serviceName)
        startActivity(intent)
    }
}
