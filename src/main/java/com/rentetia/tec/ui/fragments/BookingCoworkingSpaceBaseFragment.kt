/*
 * Drives the coworking-space booking tab: it loads the user's entitlements and the coworking
 * centre availabilities for a city, then builds an ordered centre-to-resource map for
 * updateCentreResourceAdapter. centreEntitlementHashMap is shared between the two loads: the
 * entitlement response fills it, and the availability response reads it to filter centres. The
 * hasEntitlements flag, set by the entitlement checkbox, decides whether that filter applies. On
 * the entitlement path the availability load starts only after the entitlement call returns, so
 * the filter sees the fresh map. The entitlement dialog shows entitlementItemList from the last
 * successful load.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.ui.activities.BaseActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MyEntitlementsActivity
import com.rentetia.tec.ui.customviews.CoworkingEntitlementView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Locale
import retrofit2.HttpException

abstract class BookingCoworkingSpaceBaseFragment : BookingResourceBaseFragment() {

    /**
     * Maps centres, in display order, to a one-element resource list and is rebuilt on every
     * availability load.
     */
    private var expandableListDetail = LinkedHashMap<Centre, List<ResourceItem>>()
    /**
     * When true, availability results keep only centres that some entitlement location covers.
     */
    private var hasEntitlements: Boolean = false
    /**
     * Keys are entitlement location strings (a centre name, a city name or "Global"); each value
     * lists the entitlements valid there.
     */
    private var centreEntitlementHashMap = HashMap<String, List<Entitlement>>()
    private var entitlementItemList = ArrayList<EntitlementItem>()

    /**
     * Always returns an empty map whatever the arguments, because this tab gets its data from the
     * asynchronous loads below.
     */
    override fun getResourceData(
        cityId: Int,
        homeCentreId: Int?,
        selectedCentreIds: List<Int>?,
        numOfGuest: Int,
        isVcBooking: Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        return LinkedHashMap()
    }

    /**
     * Both requests start without waiting for each other, unlike
     * fetchResourceAvailabilitiesWithEntitlement, which chains them.
     */
    override fun fetchResourceAvailabilities(cityId: Int) {
        fetchMyEntitlements(cityId, false)
        fetchCoworkingCentreAvailability(cityId)
    }

    /**
     * If isRefreshList is true, the availability load runs once this call finishes, whether it
     * succeeds or fails; without a profile id no request and no chained load take place.
     */
    private fun fetchMyEntitlements(selectedCityId: Int, isRefreshList: Boolean) {
        showProgress(true)
        val clientProfileId = UserController.getInstance().profileId
        val currentDate = bookingController.currentDate
        val entitlementDate = DateUtils.parseDateTimeFormat(currentDate)
        clientProfileId?.let {
            ApiController.getInstance().getMyEntitlements(clientProfileId, entitlementDate, object : ApiCallback<List<Entitlement>> {
                override fun success(response: List<Entitlement>?) {
                    // The collections are replaced rather than cleared, so a null response leaves
                    // both empty.
                    entitlementItemList = ArrayList()
                    centreEntitlementHashMap = HashMap()
                    response?.forEach {
                        entitlementItemList.add(EntitlementItem(it))
                    }
                    entitlementItemList.forEach {
                        // Turns entitlement-to-locations into location-to-entitlements. For
                        // example, A at ["Global","X"] and B at ["X"] give {"Global":[A],
                        // "X":[A,B]}.
                        it.entitlementLocationList?.forEach { location ->
                            val list = ArrayList(centreEntitlementHashMap[location] ?: emptyList())
                            list.add(it.entitlement)
                            centreEntitlementHashMap[location] = list
                        }
                    }

                    // Chaining here means the availability filter reads the map built from this
                    // response.
                    if (isRefreshList) {
                        fetchCoworkingCentreAvailability(selectedCityId)

                    }

                    showProgress(false)
                }

                // On failure the entitlement collections keep their previous contents, but the
                // availability list is still refreshed.
                override fun failure(apiError: ApiError?) {
                    showProgress(false)
                    if (isRefreshList) {
                        fetchCoworkingCentreAvailability(selectedCityId)
                    }
                }
            })
        }
    }

    private fun fetchCoworkingCentreAvailability(selectedCityId: Int) {
        showProgress(true)
        // With the filter off the map is emptied, so the adapter gets no entitlement data.
        if (!hasEntitlements)
            centreEntitlementHashMap = HashMap()
        expandableListDetail = LinkedHashMap()

        // The booking's start date picks which day's availability is fetched, and the same date is
        // passed on to the adapter.
        val duration = bookingController.getDuration(activity as Context)
        val date = duration.start_date
        val apiController = ApiController.getInstance()
        // The request runs on the io scheduler and results arrive on the main thread, so both
        // handlers can update views.
        apiController.getCoworkingCentreAvailabilities(date, selectedCityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ coworkingCentreAvailabilities ->

                    showProgress(false)

                    val availabilityhashMap = LinkedHashMap<String, CoworkingCentreAvailability>()
                    val profile = UserController.getInstance().clientProfile
                    // Gives the user's home centre code, or "" when the profile has no centre or
                    // the centre is not stored locally.
                    val centreCode = if (profile?.centreId != null) TecDatabase.getInstance().getCentreByCentreId(profile.centreId!!)?.centreCode ?: "" else ""

                    // A name sort and then a stable sort on the home-centre match put the home
                    // centre first and the rest alphabetically. For names B, A, C with home centre
                    // C the order is C, A, B.
                    for (availability in (coworkingCentreAvailabilities.sortedBy { it.centreName }).sortedByDescending{it.centreCode == centreCode}) {
                        availabilityhashMap[availability.centreCode] = availability
                        val resources = arrayListOf<ResourceItem>()
                        // When the centre is not in the local database, a minimal Centre is made
                        // from the availability's code and name.
                        val centre = TecDatabase.getInstance().getCentreByCentreCode(availability.centreCode)
                            ?: Centre(availability.centreCode, availability.centreName)

                        // The centre group is looked up by the new centre code when present,
                        // otherwise by the old code.
                        val mCentreGroup = if (centre.newCentreCode.isNullOrEmpty()) TecDatabase.getInstance().getCentreGroupByOldCentreCode(centre.code ?: "") else TecDatabase.getInstance().getCentreGroupByNewCentreCode(centre.newCentreCode.toString())
                        // The display name and address come from the centre group only while the
                        // fragment has a context; otherwise the centre keeps its stored values.
                        context?.let {
                            val locale = LocaleManager.getLocale(it.resources)
                            centre.name = mCentreGroup?.getDisplayName(locale)?.toString() ?: centre.name
                            val centreAddress = GeneralAddress()
                            centreAddress.street = mCentreGroup?.displayAddress_2
                            centreAddress.localized = if (locale != Locale.ENGLISH) mCentreGroup?.getDisplayAddress(locale) else null
                            centreAddress.latitude = mCentreGroup?.mapboxCoordinates?.latitude?.toString()
                            centreAddress.longitude = mCentreGroup?.mapboxCoordinates?.longitude?.toString()
                            centre.address = centreAddress

                            Log.d("mCentreGroup", "mCentreGroup: ${centre.newCentreCode} -> ${centre.code} ->" +
                                    " ${mCentreGroup?.getDisplayName(locale)} ")
                        }


                        // Each centre gets exactly one resource item, built from its availability.
                        resources.add(ResourceItem(availability, centre))

                        if (!hasEntitlements) {
                            expandableListDetail[centre] = resources
                        } else {
                            val city = TecDatabase.getInstance().getCityByCityId(centre.cityId)
                            val cityName: String? = city?.name

                            // A centre is kept if an entitlement covers it by centre name, by its
                            // city name, or through "Global"; otherwise it is skipped. Insertion
                            // order keeps the sorted order in the map.
                            if (centreEntitlementHashMap.keys.contains(centre.centreName) ||
                                centreEntitlementHashMap.keys.contains("Global") || centreEntitlementHashMap.keys.contains(cityName)
                            )
                                expandableListDetail[centre] = resources
                            else
                                continue
                        }
                    }

                    // Called even when no centre survives, so the adapter receives an empty map.
                    updateCentreResourceAdapter(expandableListDetail, centreEntitlementHashMap, date)
                },
                    { throwable ->
                        showProgress(false)

                        // Skipped when the fragment is detached, because getString and the prompt
                        // need an activity.
                        if (activity != null) {
                            val title = getString(R.string.error)
                            var message: String
                            // An HTTP error shows the server's error-body message, an unknown host
                            // shows the connection message, and anything else shows the generic
                            // server-error text.
                            if (throwable is HttpException) {
                                val apiError = ApiError((throwable).response()?.errorBody())
                                message = apiError.getErrorMessage(activity as Context)
                            } else if (throwable is UnknownHostException) {
                                message = getString(R.string.connection_error)
                            } else {
                                message = getString(R.string.api_error_500_message)
                            }

                            (activity as? BaseActivity)?.showPrompt(title, message)
                        }
                    })
    }

    /**
     * The entitlement path: entitlements load first and then trigger the availability reload.
     */
    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {
        fetchMyEntitlements(cityId, true)
    }

    override fun onEntitlementCheckChanged(isChecked: Boolean) {
        // Set before the super call, so any code that super runs sees the new value.
        hasEntitlements = isChecked
        super.onEntitlementCheckChanged(isChecked)
    }

    /**
     * This tab has no separate pricing request.
     */
    override fun fetchResourcePricings(cityId: Int) {
    }

    override fun getBookingTabSection(): BookingTabSection = BookingTabSection.COWORKING_SPACE

    override fun getCentreIds(): List<Int>? {
        return bookingController.currentCentreIds
    }

    override fun onCentreClick(centre: Centre) {

    }

    override fun onEntitlementClick(centreCode: String) {
        showEntitleDialog(centreCode)
    }

    /**
     * Shows the entitlements that apply to one centre; the city and centre names fall back to ""
     * when the centre is not stored locally.
     */
    private fun showEntitleDialog(centreCode: String) {
        val promptOk: String
        val promptViewAll: String
        val centre = TecDatabase.getInstance().getCentreByCentreCode(centreCode)
        val centreName = centre?.centreName ?: ""
        val city =  centre?.let {
            TecDatabase.getInstance().getCityByCityId(it.cityId)
        }
        val cityName = city?.name ?: ""

        Mixpanel.getInstance().viewCoworkingSpaceEntitlementsFromList(cityName, centreName)
        promptOk = resources.getString(R.string.button_ok)
        promptViewAll = resources.getString(R.string.view_all_entitlements)

        // Built from the last loaded entitlementItemList, which is empty until an entitlement load
        // succeeds.
        val coworkingEntitlementView = CoworkingEntitlementView(activity as Context,
            centreCode,
            entitlementItemList)

        MaterialAlertDialogBuilder(activity as Context)
                .setPositiveButton(promptOk) { _, _ -> }
                .setNeutralButton(promptViewAll) { _, _ ->
                    Mixpanel.getInstance().viewAllCoworkingSpaceEntitlementsFromList(cityName, centreName)
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult rather than to this fragment.
                    val intent = Intent(activity, MyEntitlementsActivity::class.java)
                    // request code for the entitlements screen
                    activity?.startActivityForResult(intent, MainActivity.MY_ENTITLEMENTS_REQUEST)
                }
                .setView(coworkingEntitlementView)
                .show()
    }
}
