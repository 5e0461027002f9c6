/*
 * Builds, for one city, an ordered map from each centre to its hot-desk resources and records each
 * centre's position in centreOrderHaspMap. The first loop handles only the home centre, so that it
 * comes first. The second loop adds every other centre in database order. Both loops skip centres
 * outside selectedCentreIds, when that list is given, and skip centres that have no hot-desk
 * resources. The remaining overrides select the hot-desk tab, apply no fixed centre-ID filter and
 * take no action on a centre click.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context

import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

abstract class BookingHotDeskBaseFragment : BookingResourceBaseFragment() {

    override fun getResourceData(
        cityId: Int,
        homeCentreId: Int?,
        selectedCentreIds: List<Int>?,
        numOfGuest: Int,
        isVcBooking: Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        // A LinkedHashMap keeps insertion order, so iterating this map follows the same order as
        // the indices stored in centreOrderHaspMap.
        val hotDeskData = LinkedHashMap<Centre, List<ResourceItem>>()
        val allCentres = TecDatabase.getInstance().getCentresByCityId(cityId)
        // centreOrderHaspMap is a field that outlives this call, so it is cleared here to restart
        // the indices at 0 on each rebuild.
        centreOrderHaspMap.clear()
        // The home centre, if selected, is placed first
        for (centre in allCentres) {
            if (homeCentreId != null) {
                if (centre.centreId == homeCentreId) {
                    // A null selectedCentreIds means no filter, so every centre qualifies.
                    if (selectedCentreIds == null || selectedCentreIds.contains(centre.centreId)) {
                        // 4 is the hot desk resource type
                        val hotDeskResources = TecDatabase.getInstance().getResourcesByCentreId(
                            centre.centreId,
                            4,
                            false
                        )

                        if (hotDeskResources.size > 0) {
                            // The map was just cleared and this is the first insert, so index 0
                            // cannot clash with another centre.
                            this.centreOrderHaspMap[centre.centreId] = 0
                            val items = mutableListOf<ResourceItem>()
                            hotDeskResources.forEach { resource ->
                                items.add(ResourceItem(resource))
                            }
                            hotDeskData[centre] = items
                        }
                        // The loop stops at the home centre even when it has no resources; in that
                        // case the centre gets no entry at all.
                        break
                    }
                }
            }

        }

        allCentres.forEach { centre ->
            if (homeCentreId == null || centre.centreId != homeCentreId) {
                if (selectedCentreIds == null || selectedCentreIds.contains(centre.centreId)) {

                    val hotDeskResources = TecDatabase.getInstance().getResourcesByCentreId(
                        centre.centreId,
                        4,
                        false
                    )

                    if (hotDeskResources.size > 0) {
                        // The next index is the current size, so indices have no gaps. With the
                        // home centre at 0, the next two centres get 1 and 2; if the home centre
                        // was skipped, the first centre added here gets 0.
                        val index = centreOrderHaspMap.size
                        this.centreOrderHaspMap[centre.centreId] = index
                        val items = mutableListOf<ResourceItem>()
                        hotDeskResources.forEach { resource ->
                            items.add(ResourceItem(resource))
                        }
                        hotDeskData[centre] = items
                    }
                }
            }
        }
        return hotDeskData
    }

    override fun fetchResourceAvailabilities(cityId: Int) {
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date
    }

    override fun fetchResourcePricings(cityId: Int) {
        showProgress(true)
        val clientId = UserController.getInstance().getClientId()

        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date
    }

    override fun getBookingTabSection(): BookingTabSection = BookingTabSection.HOT_DESK

    override fun getCentreIds(): List<Int>? = null

    override fun onCentreClick(centre: Centre) {

    }
}
