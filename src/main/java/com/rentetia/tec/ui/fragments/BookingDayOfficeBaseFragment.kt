/*
 * Loads day-office availability for a city and feeds it into the resource list that the base
 * fragment shows. When fetchResourceAvailabilitiesByCityCode sees a new city code, it first
 * fetches business days and stores them on bookingController. It then moves the selected time or
 * date into opening hours and goes on to fetchDayOfficeAvailability. For the same city, or when
 * the windows filter changes, only availability is fetched again. Results are filtered by the
 * selected centres and the windows flag, grouped per Centre with the user's home centre first, and
 * passed to updateCentreResourceAdapter.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.DayOfficeAvailability
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.retrofit.response.BusinessDayResponse
import com.rentetia.tec.retrofit.response.DayOfficeCategoriesResponse
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MyEntitlementsActivity
import com.rentetia.tec.ui.customviews.CoworkingEntitlementView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.DateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.TreeMap

abstract class BookingDayOfficeBaseFragment : BookingResourceBaseFragment() {

    /**
     * Built again, empty, at the start of each availability fetch.
     */
    private var expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>> = LinkedHashMap()
    /**
     * Kept across fetches only while hasEntitlements is true; otherwise each fetch replaces it
     * with an empty map.
     */
    private var centreEntitlementHashMap: HashMap<String, List<Entitlement>> = hashMapOf()
    private var entitlementItemList = arrayListOf<EntitlementItem>()
    private var hasEntitlements: Boolean = false
    /**
     * Last city whose business days were fetched; while it is null the first call always loads
     * business days.
     */
    private var dayOfficeCityCode: String? = null

    private fun getBusinessDays(cityCode: String) {
        showProgress(true)
        ApiController.getInstance().getBusinessDays(cityCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ businessDays ->
                showProgress(false)

                // TreeMap keeps the days in date order, which the next-business-day lookup below
                // relies on; responses whose date does not parse are dropped.
                val businessHours = TreeMap<Date, BusinessDayResponse>()
                businessDays.forEach { response ->
                    DateUtils.getGenericDate(response.date)?.let { businessHours[it] = response }
                }
                bookingController.centreOperatingHourHashMap = businessHours
                val duration = bookingController.getDuration(activity!!)
                // sd and ed fall back to the current time when the duration dates do not parse.
                val sd = DateUtils.getGenericDate(duration.start_date) ?: Date()
                val ed = DateUtils.getGenericDate(duration.end_date) ?: Date()
                val timeslotStart = DateUtils.getGenericDate(duration.start_date)

                val day = DateUtils.removeTime(timeslotStart ?: Date())

                val selectedDate = businessHours[day]

                // Days missing from the response use 09:00:00 to 18:00:00.
                val openTimeStr = selectedDate?.openTime ?: "09:00:00"
                val openTime = DateUtils.parseTimeStringWithSecondFormat(openTimeStr)

                val closeTimeStr = selectedDate?.closeTime ?: "18:00:00"
                val closeTime = DateUtils.parseTimeStringWithSecondFormat(closeTimeStr)
                // Only a time of day comes out of parsing, so the end date's year, month and day
                // are copied in; the ed.time comparison is then made on the same calendar day.
                closeTime.year = ed.year
                closeTime.month = ed.month
                closeTime.date = ed.date

                try {

                    // A start of 08:00 on a day opening at 09:00 resets the selection to the
                    // opening hour with 60 as the second argument. Otherwise, an end past closing
                    // moves the selection to the next business day.
                    if (sd.hours < openTime.hours) {
                        bookingheaderView.updateTimeSelection("${openTime.hours}:${openTime.minutes}", 60)
                    } else if (ed.time > closeTime.time) {

                        // Past closing time: move to the next business day
                        val dates = businessHours.keys
                        // Picks the business days strictly after the start. If there are none,
                        // first() throws and the catch leaves the date and time selection
                        // unchanged.
                        val filteredDates = dates.filter {
                            it.after(sd)
                        }
                        bookingController.currentDate = filteredDates.first()
                        bookingheaderView.updateDateLabel()

                        bookingheaderView.updateTimeSelection("${openTime.hours}:${openTime.minutes}", 60)
                    }
                } catch (ie: Exception) {

                }

                // Reached whether or not the time was adjusted; if the business-days request
                // fails, availability is not fetched.
                fetchDayOfficeAvailability(cityCode)

            }, { e ->
                showProgress(false)
            })
    }

    private fun fetchDayOfficeAvailability(cityCode: String) {
        // Does nothing while the fragment has no activity.
        activity?.run {

            showProgress(true)

            // Clearing the entitlement map here, rather than on uncheck, keeps it only while the
            // entitlement filter is on.
            if (!hasEntitlements) {
                centreEntitlementHashMap = HashMap()
            }

            expandableListDetail = LinkedHashMap()
            val duration = bookingController.getDuration(this)
            val startDate = duration.start_date
            val endDate = duration.end_date
            val guestNo = bookingController.currentGuestCount
            val hasWindows = isViewWindows
            val booking = getDayOfficeBooking()
            val bookingId = booking?.bookingId

            ApiController.getInstance().getDayOfficeCategories(cityCode, startDate, endDate, guestNo, hasWindows, bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dayOfficeCategories ->

                    showProgress(false)

                    val map = LinkedHashMap<Centre, List<ResourceItem>>()
                    val centreCodes = arrayListOf<String>()

                    val clientProfile = UserController.getInstance().clientProfile
                    // Empty when there is no client profile or its centre is not in the local
                    // database, so no category gets promoted.
                    val centreCodeUser = clientProfile?.centreId?.let { centreId ->
                        TecDatabase.getInstance().getCentreByCentreId(centreId)?.centreCode
                    } ?: ""

                    // The user's home centre comes first
                    val sortedCategories = dayOfficeCategories.sortedByDescending { dayOffice -> dayOffice.centreCode == centreCodeUser }

                    // Centre codes are collected before the centre filter, so the header learns
                    // every centre with categories, even unselected ones.
                    sortedCategories.forEach { dayOfficeCategoryCenter ->

                        if (!dayOfficeCategoryCenter.categories.isNullOrEmpty()) {
                            centreCodes.add(dayOfficeCategoryCenter.centreCode)
                        }

                        if (isCentreAvailable(dayOfficeCategoryCenter)) {
                            // A centre missing from the database falls back to an empty Centre.
                            val centre = TecDatabase.getInstance().getCentreByCentreCode(dayOfficeCategoryCenter.centreCode) ?: Centre()

                            val itemLists = arrayListOf<ResourceItem>()

                            dayOfficeCategoryCenter.categories.forEach { dayOffice ->
                                if ((isViewWindows && dayOffice.hasExternalView) || !isViewWindows) {
                                    itemLists.add(ResourceItem(DayOfficeAvailability(dayOffice), centre))
                                }
                            }


                            // Centres left with no items are omitted from the map.
                            if (itemLists.size > 0) {

                                // Both sorts are stable, so the second, by name descending, sets
                                // the order; the windows-first order only decides between items
                                // with equal names.
                                map[centre] = itemLists
                                    .sortedByDescending { item ->
                                        (item.dayOfficeAvailability?.hasWindows ?: false)
                                    }
                                    .sortedByDescending { item ->
                                        item.getName(context!!)
                                    }
                            }
                        }
                    }

                    bookingheaderView.updateAvailableCentreCodes(centreCodes)

                    // Passes an empty map as the second argument; the error path also passes empty
                    // maps, which clears the list.
                    updateCentreResourceAdapter(map, HashMap(), startDate)

                }, { er ->
                    updateCentreResourceAdapter(LinkedHashMap(), HashMap(), startDate)
                    showProgress(false)
                })
        }
    }

    /**
     * With no centres selected, every centre is available. Once any are selected, only those codes
     * pass, so with a selection of [A] code A gives true and code B gives false.
     */
    private fun isCentreAvailable(dayOfficeCategoriesCentre: DayOfficeCategoriesResponse): Boolean {
        return when {
            bookingController.currentCentreCodes.contains(dayOfficeCategoriesCentre.centreCode) -> bookingController.currentCentreCodes.isNullOrEmpty().not()
            bookingController.currentCentreCodes.isNullOrEmpty().not() -> false
            else -> true
        }
    }

    /**
     * Builds a fixed map for one centre looked up by code with three categories, of which only the
     * first has windows.
     */
    private fun getDummyData(): LinkedHashMap<Centre, List<ResourceItem>> {
        val map = LinkedHashMap<Centre, List<ResourceItem>>()
        val resourceItems = arrayListOf<ResourceItem>()

        val centre = TecDatabase.getInstance().getCentreByCentreCode("3GR") ?: Centre()
        resourceItems.add(ResourceItem(DayOfficeAvailability().apply {
            centreCode = "3GR"
            hasWindows = true
            category = "Small"
        }, centre))

        resourceItems.add(ResourceItem(DayOfficeAvailability().apply {
            centreCode = "3GR"
            hasWindows = false
            category = "Medium"
        }, centre))

        resourceItems.add(ResourceItem(DayOfficeAvailability().apply {
            centreCode = "3GR"
            hasWindows = false
            category = "Large"
        }, centre))

        map[centre] = resourceItems

        return map
    }

    override fun fetchResourceAvailabilities(cityId: Int) {

    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {

    }

    /**
     * Business days are fetched only on a city change, and that request then chains into the
     * availability fetch. The same city reuses the stored operating hours and fetches availability
     * directly.
     */
    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {
        if (dayOfficeCityCode != cityCode) {
            dayOfficeCityCode = cityCode
            getBusinessDays(cityCode)
        } else {
            fetchDayOfficeAvailability(cityCode)
        }
    }

    override fun fetchResourcePricings(cityId: Int) {

    }

    override fun getResourceData(cityId: Int, homeCentreId: Int?, selectedCentreIds: List<Int>?, numOfGuest: Int, isVcBooking: Boolean): LinkedHashMap<Centre, List<ResourceItem>> {
        return LinkedHashMap()
    }

    override fun onCentreClick(centre: Centre) {

    }

    override fun onEntitlementClick(centreCode: String) {
        showEntitleDialog(centreCode)
    }

    override fun onEntitlementCheckChanged(isChecked: Boolean) {

        // Stored before the base class handles the change; fetchDayOfficeAvailability reads it to
        // decide whether to keep the entitlement map.
        hasEntitlements = isChecked
        super.onEntitlementCheckChanged(isChecked)
    }

    override fun getBookingTabSection(): BookingTabSection = BookingTabSection.DAY_OFFICE

    override fun onWindowsCheckChanged(isChecked: Boolean) {
        // Refetches availability for the current city without reloading business days; nothing is
        // fetched when no city code is set.
        isViewWindows = isChecked
        bookingController.currentCityCode?.run {
            fetchDayOfficeAvailability(this)
        }
    }

    /**
     * Shows entitlementItemList for the centre in a dialog. City and centre names fall back to
     * empty strings for analytics when the database has no match.
     */
    private fun showEntitleDialog(centreCode: String) {
        val centre = TecDatabase.getInstance().getCentreByCentreCode(centreCode)
        val cityName = centre?.run {
            TecDatabase.getInstance().getCityByCityId(cityId)?.name
        } ?: ""
        val centreName = centre?.centreName ?: ""
        Mixpanel.getInstance().viewCoworkingSpaceEntitlementsFromList(cityName, centreName)
        val ok = resources.getString(R.string.button_ok)
        val viewAllEntitlements = resources.getString(R.string.view_all_entitlements)
        val customView = CoworkingEntitlementView(activity!!, centreCode, entitlementItemList)
        MaterialAlertDialogBuilder(activity!!).apply {
            // OK only dismisses the dialog.
            setPositiveButton(ok) { _, _ ->
            }
            setNeutralButton(viewAllEntitlements) { _, _ ->
                Mixpanel.getInstance().viewAllCoworkingSpaceEntitlementsFromList(cityName, centreName)
                val intent = Intent(activity, MyEntitlementsActivity::class.java)
                // Started from the activity, so the result for MY_ENTITLEMENTS_REQUEST goes to the
                // activity and not to this fragment.
                activity?.startActivityForResult(intent, MainActivity.MY_ENTITLEMENTS_REQUEST)
            }
            setView(customView)
            show()
        }
    }

    override fun getCentreIds(): List<Int> = bookingController.currentCentreIds

}
