/*
 * Builds the grouped list of event spaces for one city, keyed by centre, for the event-space tab.
 * Event spaces are read from TecDatabase and grouped by centre id, and each centre is looked up
 * and kept once. The home centre is placed first and the others follow by name, with
 * centreOrderHaspMap recording each centre's position. The pricing and availability fetch hooks
 * are empty here.
 */
package com.rentetia.tec.ui.fragments

import android.util.Log

import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

abstract class BookingEventSpaceBaseFragment : BookingResourceBaseFragment() {

    override fun getResourceData(
        cityId: Int,
        homeCentreId: Int?,
        selectedCentreIds: List<Int>?,
        numOfGuest: Int,
        isVcBooking: Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        // LinkedHashMap keeps insertion order, so the order in which centres are inserted below is
        // the order in which they are returned.
        val expandableListDetail = LinkedHashMap<Centre, List<ResourceItem>>()

        val centres = ArrayList<Centre>()
        val centre2EventSpaceMap = hashMapOf<Int, ArrayList<EventSpace>>()

        val eventSpaces = TecDatabase.instance.getEventSpaceByCityId(cityId)

        eventSpaces.forEach { eventSpace ->
            val resources = centre2EventSpaceMap[eventSpace.centreId]?.let {
                it.apply {
                    add(eventSpace)
                }
            } ?: kotlin.run {
                arrayListOf(eventSpace)
            }

            centre2EventSpaceMap[eventSpace.centreId] = resources

            TecDatabase.instance.getCentreByCentreId(eventSpace.centreId )?.let { centre ->
                val centreExits = centres.map{ centre -> centre.centreCode }.contains(centre.centreCode)
                if (!centreExits) {
                    centres.add(centre)
                }
            }
        }
        // Clearing before each build makes the recorded positions start again from 0.
        centreOrderHaspMap.clear()
        // the home centre always comes first
        for (centre in centres) {
            val resources: List<ResourceItem>
            val centreId = centre.centreId

            // Only the first centre matching homeCentreId is inserted here, at position 0; the
            // loop stops at that match.
            if (homeCentreId != null && centreId == homeCentreId) {
                resources = getResourceList(centre, centre2EventSpaceMap[centre.centreId])
                centreOrderHaspMap[centre.centreId] = 0

                expandableListDetail[centre] = resources
                break
            }
        }
        centres.sortedBy { it.name }
            .forEach { centre ->
                val resources: List<ResourceItem>
                val centreId = centre.centreId
                // The home centre is skipped here because it was already inserted. Each position
                // is the map's current size: with a home centre the others get 1, 2, 3, and
                // without one they get 0, 1, 2.
                if (homeCentreId == null || centreId != homeCentreId) {
                    resources = getResourceList(centre, centre2EventSpaceMap[centre.centreId])

                    centreOrderHaspMap[centre.centreId] = centreOrderHaspMap.size
                    expandableListDetail[centre] = resources
                }
            }

        Log.d(javaClass.name, "getResourceData: expandableListDetail: ${expandableListDetail.size} , $expandableListDetail")
        Log.d(javaClass.name, "getResourceData: $cityId , $centres")
        return expandableListDetail
    }

    private fun getResourceList(
        centre: Centre,
        eventSpaces: List<EventSpace>?
    ): List<ResourceItem> {
        val resources = arrayListOf<ResourceItem>()
        eventSpaces?.let {
            // Spaces within a centre are ordered by sequence; a null list gives an empty result.
            eventSpaces.sortedBy { eventSpace -> eventSpace.sequence }
                .forEach{ eventSpace ->
                    resources.add(ResourceItem(eventSpace, centre))
                }
        }
        return resources
    }

    override fun getBookingTabSection(): BookingTabSection {
        return BookingTabSection.EVENT_SPACE
    }

    override fun fetchResourcePricings(cityId: Int) {
    }

    override fun fetchResourceAvailabilities(cityId: Int) {
    }
}
