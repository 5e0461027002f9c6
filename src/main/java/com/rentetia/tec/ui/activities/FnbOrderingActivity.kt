/*
 * Shows the food-and-beverage ordering menu for one store. onCreate reads an optional centre id
 * and store from the intent. fetchStore then asks ApiController for that centre's ordering stores.
 * On success it keeps the passed store or takes the first one returned, fills the toolbar, builds
 * today's opening-hours status line and puts an FnbOrderingFragment into the container. When no
 * store can be shown, or the API answers StoreNotFound, a location filter dialog lets the user
 * pick a city and centre; applying it clears the store and repeats the fetch for that centre. The
 * centreId, selectedCityId and store fields are shared between onCreate, the fetch callback, the
 * dialog and the menu handlers.
 */
package com.rentetia.tec.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.customviews.OrderingStoreFilterView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.FnbOrderingFragment
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

class FnbOrderingActivity : BaseActivity() {
    /**
     * Centre chosen by the caller; null means the fetch falls back to the profile's home centre.
     */
    private var centreId: Int? = null

    /**
     * City preselected in the filter dialog; starts as the profile's city and becomes the last
     * city applied.
     */
    private var selectedCityId : Int? = null
    /**
     * Store currently shown; null until a fetch picks one, and reset to null when a new centre is
     * applied, so that fetch takes the first store returned.
     */
    private var store: OrderingStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fnb_ordering)

        selectedCityId = UserController.instance.clientProfile?.cityId

        val toolbar: MaterialToolbar = findViewById(R.id.info_toolbar)
        val title = resources.getString(R.string.speed_dial_beverage_ordering)
        initToolbar(toolbar, title)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.info_toolbar))

        // getInt gives 0 for a missing key, so the hasExtra check keeps centreId null and lets the
        // home-centre fallback apply.
        if (intent.hasExtra(FnbOrderingFragment.EXTRAS_CENTRE_ID)) {
            centreId = intent.extras!!.getInt(FnbOrderingFragment.EXTRAS_CENTRE_ID)
        }
        // The store comes from the EXTRAS_STORE parcelable when present and is null otherwise.
        store = if (intent.extras != null) {
            if (intent.extras!!.getParcelable<OrderingStore>(EXTRAS_STORE) != null) {
                intent.extras!!.getParcelable<OrderingStore>(EXTRAS_STORE)
            } else {
                null
            }
        } else {
            null
        }

        // Runs after centreId and store are set, because the success callback reads both.
        fetchStore()
    }

    private fun fetchStore() {
        // The centre passed in is used, otherwise the home centre; with neither, stores are requested for centre 0.
        val centreId = this.centreId ?: UserController.instance.clientProfile?.centreId ?: 0
        fetchStore(centreId)
    }

    private fun fetchStore(centreId: Int) {
        ApiController.instance.getOrderingStores(centreId, object : ApiCallback<List<OrderingStore>> {
            override fun success(response: List<OrderingStore>?) {
                val mStores = response ?: ArrayList()
                // The dialog opens only when there is neither a passed-in store nor any returned
                // store; isStoreExist is false, so cancelling it finishes the activity.
                if (store == null && mStores.isEmpty()) {
                    showLocationFilterDialog(false)
                } else {
                    // Keep the store passed in, otherwise use the first one returned
                    this@FnbOrderingActivity.store = store ?: mStores[0]
                    Mixpanel.instance.viewOrderingMenu()

                    findViewById<MaterialToolbar>(R.id.info_toolbar).title = this@FnbOrderingActivity.store?.storeName?:""
                    // The subtitle names the centre that was requested, looked up in the local
                    // database, or is blank if that centre is unknown.
                    findViewById<MaterialToolbar>(R.id.info_toolbar).subtitle = TecDatabase.instance.getCentreByCentreId(centreId)?.name?:""

                    // A missing or disabled store gets the unavailable text and
                    // isStoreWithinSchedule stays false, so the status line stays visible.
                    val storeDisable = this@FnbOrderingActivity.store?.isStoreDisable() == true
                    var isStoreWithinSchedule = false
                    val statusStr: String = if(this@FnbOrderingActivity.store == null || storeDisable){
                        resources.getString(R.string.ordering_store_unavailable_status)
                    }
                    else {
                        // Today's weekday name is passed lowercased to the schedule lookup.
                        val currentWeekDay = DateUtils.getCurrentWeekDay().toLowerCase()
                        val currentWeekOfDaySchedule =
                            this@FnbOrderingActivity.store?.schedule?.getWeekOfDaySchedule(
                                currentWeekDay
                            )
                        var hoursStr = ""
                        if (currentWeekOfDaySchedule != null && currentWeekOfDaySchedule.enabled) {
                            val hoursStrSb = StringBuilder()
                            // Each lapse adds an "open - close" entry, and a missing open or close
                            // counts as midnight. With two lapses the first has no prefix and the
                            // second gets " , ", giving "\nA - B , \nC - D".
                            for (hours in currentWeekOfDaySchedule.lapses!!) {
                                val open = hours.open ?: "00:00:00"
                                val close = hours.close ?: "00:00:00"
                                // One lapse containing the current time is enough to count the
                                // store as open now.
                                if (DateUtils.isCurrentTimeWithinSchedule(open, close)) {
                                    isStoreWithinSchedule = true
                                }
                                val openTime = DateUtils.convertTimeToDateString(this@FnbOrderingActivity, open)
                                val closeTime = DateUtils.convertTimeToDateString(this@FnbOrderingActivity, close)
                                val prefix = if (hoursStrSb.isEmpty()) "" else " , "
                                hoursStrSb.append("$prefix\n$openTime - $closeTime")
                            }
                            hoursStr = hoursStrSb.toString()
                        }
                        // A day that is absent, disabled or has no lapses leaves hoursStr empty
                        // and shows the unavailable text.
                        if(hoursStr.isEmpty()){
                            resources.getString(R.string.ordering_store_unavailable_status)
                        }else{
                            resources.getString(R.string.ordering_store_business_hours, hoursStr)
                        }

                    }

                    findViewById<TextView>(R.id.orderingStoreStatusTextView).text = statusStr
                    // The status line is hidden only while the store is open now; otherwise it
                    // shows today's hours or the unavailable text.
                    findViewById<TextView>(R.id.orderingStoreStatusTextView).visibility = if(isStoreWithinSchedule) View.GONE  else View.VISIBLE

                    if (this@FnbOrderingActivity.store != null) {
                        // The fragment is told whether the store is open at this moment, not
                        // merely whether it has hours today.
                        showStoreMenu(this@FnbOrderingActivity.store!!, isStoreWithinSchedule)
                    }
                }
            }

            override fun failure(apiError: ApiError?) {
                // StoreNotFound is handled like an empty list; any other error shows a
                // GenericDialog built from "title" and "message" arguments.
                if (apiError?.code == "StoreNotFound") {
                    showLocationFilterDialog(false)
                } else {
                    val genericDialog = GenericDialog()
                    val dialogBundle = Bundle()
                    dialogBundle.putString("title", getString(R.string.error))
                    dialogBundle.putString("message", apiError?.getErrorMessage(this@FnbOrderingActivity))
                    genericDialog.arguments = dialogBundle
                    genericDialog.show(supportFragmentManager, javaClass.name)
                }
            }
        })
    }

    /**
     * replace swaps out the menu fragment from an earlier fetch, so applying a new centre does not
     * stack fragments.
     */
    private fun showStoreMenu(store: OrderingStore, isStoreActive : Boolean) {
        val fragmentManager = supportFragmentManager
        val fragment = FnbOrderingFragment().newInstance(store, isStoreActive)

        fragmentManager?.beginTransaction()?.replace(com.tec.tec.R.id.container, fragment)?.commit()
    }

    private fun showOnBoardingScreenIfNeeded(){
        if(SharedPrefUtils.getBoolean("HAS_SHOW_ORDERING_POP_UP",false).not()){
            val intent = Intent(this, OnboardingOrderingActivity::class.java)
            startActivity(intent)
            SharedPrefUtils.putBoolean("HAS_SHOW_ORDERING_POP_UP",true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ordering, menu)
        // The Share action is added at runtime only for users whose isTecStaff_2 is true.
        if(UserController.instance.user?.isTecStaff_2 == true) {
             menu?.add(0, R.id.action_share, 0, "Share")?.setIcon(R.drawable.ic_share)?.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.ordering_location_filter -> {
                showLocationFilterDialog()
            }
            R.id.ordering_history -> {
                // History needs a loaded store to pass on; before a fetch succeeds this item does
                // nothing.
                if (store != null) {
                    Mixpanel.instance.viewOrderingHistory()
                    val intent = Intent(this, FnbOrderingHistoryActivity::class.java)
                    intent.putExtra(FnbOrderingHistoryActivity.EXTRAS_ORDERING_STORE, store)
                    startActivity(intent)
                }
            }
            R.id.action_share -> {
                (supportFragmentManager.findFragmentById(com.tec.tec.R.id.container) as? FnbOrderingFragment)?.let {
                    val storeId = it.getCurrentStoreId()
                    val categoryId = it.getCurrentTabCategoryId()
                    val url = if (categoryId != null) {
                        AppUtils.getDeepLinkScheme(this) + "://store/${storeId}/${categoryId}"
                    } else {
                        AppUtils.getDeepLinkScheme(this) + "://store/${storeId}"
                    }
                    AppUtils.shareNow(this, url)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Menu entry point: a store is already shown, so cancelling only closes the dialog.
     */
    private fun showLocationFilterDialog() {
        showLocationFilterDialog(true)
    }

    /**
     * isStoreExist is inverted for the analytics flag and decides whether cancel finishes the
     * activity. The dialog cannot be dismissed by tapping outside it, so the user must apply or
     * cancel.
     */
    private fun showLocationFilterDialog(isStoreExist : Boolean) {
        Mixpanel.instance.viewOrderingStoreFilter(isStoreExist.not())
        val applyStr = resources.getString(R.string.button_apply)
        val cancelStr = resources.getString(R.string.button_cancel)

        val context: Context = this
        val locationView = OrderingStoreFilterView(context,selectedCityId)

        MaterialAlertDialogBuilder(context).setCancelable(false)
            .setPositiveButton(applyStr) { _, _ ->
                val selectedCity: City = locationView.selectedCity
                val selectedCentre = locationView.selectedCentre

                locationView.isStoreExistInHomeCentre

                Mixpanel.instance.applyOrderingStoreFilter(selectedCity.name,
                    selectedCentre.centreName,
                    isHomeCentre = selectedCentre.centreId == UserController.instance.clientProfile?.centreId)
                // The city is remembered so the next dialog preselects it. The store is cleared so
                // the new fetch shows the first store of the chosen centre.
                selectedCityId = selectedCity.cityId
                store = null
                fetchStore(selectedCentre.centreId)
            }
            .setNegativeButton(cancelStr) { _, _ ->
                if(isStoreExist.not()){
                    finish()
                }
            }
            .setView(locationView).show()
    }

    companion object {
        val EXTRAS_CATEGORY_ID = "EXTRAS_CATEGORY_ID"
        val EXTRAS_PRODUCT_ID = "EXTRAS_PRODUCT_ID"
        /**
         * Intent extra key for the OrderingStore parcelable read in onCreate.
         */
        var EXTRAS_STORE = "EXTRA_STORE"
    }
}
