/*
 * Supplies meeting-room data to a booking screen built on BookingResourceBaseFragment, combining
 * local TecDatabase records with availability and pricing fetched through ApiController.
 * getResourceData builds an ordered map from centre to bookable room items, keeps one centre per
 * centre group, filters by the selected centres and guest count, and records each listed centre's
 * position in centreOrderHaspMap. fetchResourceAvailabilitiesByCityCode starts the availability
 * request and then the pricing request. Both requests run on the io scheduler and pass maps keyed
 * by room code to the base class on the main thread.
 */
package com.rentetia.tec.ui.fragments

import android.util.Log

import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.ui.activities.BaseActivity
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.LocaleManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.util.Locale

import retrofit2.HttpException

abstract class BookingMeetingRoomBaseFragment : BookingResourceBaseFragment(){

    override fun getBookingTabSection(): BookingTabSection {
        return BookingTabSection.MEETING_ROOM
    }

    /**
     * The centre list comes from the city found by bookingController's cityCode, while the cityId
     * parameter is used only for the fallback selection below. The returned LinkedHashMap keeps
     * the sorted centre order.
     */
    override fun getResourceData(
        cityId : Int,
        homeCentreId : Int?,
        selectedCentreIds :List<Int>?,
        numOfGuest : Int,
        isVcBooking : Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        val TAG = "fetch"
        Log.d(TAG, "fetchResource getResourceData $cityId vs $homeCentreId, selectedCentreIds: $selectedCentreIds")
        val result = LinkedHashMap<Centre, List<ResourceItem>>()

        val cityCode = bookingController.cityCode
        val city = TecDatabase.instance.getCityByCityCode(cityCode ?: "")
        val center_list: List<Centre> = TecDatabase.instance.getCentresByCityId(city?.cityId ?: 0)

        // Cleared so that positions restart from 0 on each call; it is refilled only for centres
        // that end up with rooms.
        centreOrderHaspMap.clear()

        var newCentreCodeHome : String? = null
        if (homeCentreId != null){
            newCentreCodeHome = TecDatabase.instance.getCentreByCentreId(homeCentreId)?.newCentreCode
        }

        val selectedCentre = ArrayList<Centre>()
        selectedCentreIds?.forEach {
            val centre = TecDatabase.instance.getCentreByCentreId(it)
            if (centre!=null){
                selectedCentre.add(centre)
            }
        }
        // When no selected id resolves to a centre, every centre of cityId counts as selected.
        if (selectedCentre.isEmpty()){
            selectedCentre.addAll(TecDatabase.instance.getCentresByCityId(cityId))
        }
        Log.d(TAG, "fetchResource getResourceData ${this.cityCode} home: $newCentreCodeHome")


        val hashMapOrigin = HashMap<Centre, CentreGroup?>()
        center_list.forEach {
            it.newCentreCode?.let { newCentreCode ->
                val centreGroup = TecDatabase.instance.getActiveCentreGroupByNewCentreCode(newCentreCode)
                // The display name and address are written onto the shared Centre objects only
                // while the fragment has a context.
                context?.resources?.let { res->

                    LocaleManager.getLocale(res).let { currentLocale ->
                        it.name = centreGroup?.getDisplayName(currentLocale).toString()

                        it.address = GeneralAddress().apply {
                            street = centreGroup?.displayAddress_2
                            // A localized address is set only for non-English locales; English
                            // keeps just the street.
                            localized = if (currentLocale!=Locale.ENGLISH) centreGroup?.getDisplayAddress(currentLocale) else null
                            latitude = centreGroup?.mapboxCoordinates?.latitude?.toString()
                            longitude = centreGroup?.mapboxCoordinates?.longitude?.toString()
                        }
                    }
                }

                // Keep only one centre per centre group
                val tempList = ArrayList<String?>()
                // The first centre seen for a group slug wins. For example, if A and B share slug
                // "x" and A comes first in center_list, B is skipped.
                hashMapOrigin.values.forEach {
                    tempList.add(it?.slug)
                }

                if (!tempList.contains(centreGroup?.slug)){
                    hashMapOrigin[it] = centreGroup
                }
            }
        }

        val tempCentreList = ArrayList<Centre>()
        // Centres whose group lookup returned null are dropped here, even though one of them may
        // have been stored above.
        hashMapOrigin.keys.forEach {
            if (hashMapOrigin[it] != null){
                tempCentreList.add(it)
            }
        }

        Log.d(TAG, "fetchResource resourceItemList homeCentreCode: $newCentreCodeHome }")

        // Selection is matched by newCentreCode, not by centre id. Each sortedBy is stable, so the
        // last sort is the main key.
        val selectedCentreList = selectedCentre.map { it.newCentreCode }
        // Staff-only centres first, then the home centre, then by name
        tempCentreList.filter { it.newCentreCode in selectedCentreList }
            .sortedBy { it.name }
            .sortedByDescending { it.newCentreCode == newCentreCodeHome }
            .sortedByDescending { it.visibleToStaffOnly == true }.forEach { centre->
            val mtClubList: MutableList<ResourceItem> = ArrayList()
            // Every centre that reaches this point is a key in hashMapOrigin with a non-null
            // group.
            val centreHaspMap = hashMapOrigin[centre]

            val list = centreHaspMap?.newCentreCodesForMtCore
            Log.d(TAG, "fetchResource resourceItemList homeCentreCode: list: $list }")

            var meetingRoomList = listOf<MeetingRoom>()
            // Rooms from every core code of the group are collected. meetingRoomList holds only
            // the last code's rooms, so the log below counts that code's rooms only.
            list?.forEach {
                meetingRoomList = TecDatabase.instance.getMeetingRoomByCentreCode(it, isVcBooking)

                meetingRoomList.forEach { meetingRoom ->
                    if (meetingRoom.capacity > numOfGuest){
                        mtClubList.add(ResourceItem(meetingRoom))
                    }
                }

            }

            Log.d(TAG, "fetchResource resourceItemList homeCentreCode: list: $list -> ${centre.centreId}-> ${meetingRoomList.size}/ ${mtClubList.size}}")

            if (mtClubList.size > 0){
                // The position is the map size before insertion, so the first centre with rooms
                // gets 0 and the next gets 1. Centres without rooms get no position and no result
                // entry.
                centreOrderHaspMap[centre.centreId] = centreOrderHaspMap.size

                if (mtClubList.size > 0){
                    result[centre] = mtClubList
                }
            }

            Log.d(TAG, "fetchResource resourceItemList size: ${centre.newCentreCodeDisplay} -> ${mtClubList.size}")
        }


        // Read only for the log line that follows.
        val meetingRoomFullList = TecDatabase.instance.meetingRoomList


        Log.d(TAG, "fetchResource fullList size: ${meetingRoomFullList.size}"  )
        Log.d(TAG, "fetchResource getResourceData size: ${result.size}" )
        return result

    }

    override fun fetchResourceAvailabilitiesByCityCode(cityCode: String) {

        // activity!! throws if the fragment is detached.
        val millies = bookingController.getDuration(activity!!)
        val startDate = millies.start_date
        val endDate = millies.end_date

        ApiController.instance.getMeetingRoomAvailabilitiesByCityId(cityCode, startDate, endDate, currentBooking?.bookingId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A null list or a null roomCode throws inside the success handler. When two items
                // share a room code, the later one replaces the earlier.
                val list: List<ResourceAvailability> = it!!
                val hashMap = LinkedHashMap<String, ResourceAvailability>()
                list.forEach { resourceAvailability ->
                    resourceAvailability.let {
                        hashMap[it.roomCode!!] = it
                    }
                }
                setAvailabilitiesHashMap(hashMap)

            },{ e ->
                showProgress(false)

                activity?.let {
                    val generalTitle = getString(R.string.error)
                    val error_message : String

                    // The prompt message depends on the error type: the parsed server error body
                    // for HTTP errors, a connection message for DNS failure, and a generic server
                    // message otherwise.
                    if (e is HttpException) {
                        val response = e.response()
                        val apiError = ApiError(response?.errorBody())
                        error_message = apiError.getErrorMessage(activity!!)
                    } else if (e is UnknownHostException) {
                        error_message = getString(R.string.connection_error)
                    } else {
                        error_message = getString(R.string.api_error_500_message)
                    }

                    (activity as? BaseActivity)?.showPrompt(generalTitle, error_message)
                }
            })


        // Pricing starts as soon as the availability request is subscribed, so the two requests
        // run at the same time and may complete in either order.
        fetchResourcePricingsByCityCode(cityCode)
    }

    /**
     * The city-id variant does nothing here; meeting-room availability is loaded only by city
     * code.
     */
    override fun fetchResourceAvailabilities(cityId: Int) {

    }

    override fun fetchResourcePricingsByCityCode(cityCode: String) {

        // Progress is hidden again when pricing succeeds or fails, or when the availability
        // request fails.
        showProgress(true)
        val profileIdOrEmpty = UserController.instance.profileId ?: ""
        val millies = bookingController.getDuration(activity!!)
        val startDate = millies.start_date
        val endDate = millies.end_date
        // A null isVCBooking counts as false.
        val isVC =  bookingController.isVCBooking == true

        ApiController.instance.getMeetingRoomPricingsByCityId(profileIdOrEmpty ,cityCode, isVC, startDate, endDate, currentBooking?.bookingId, isViewEntitlement)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                showProgress(false)

                // The same room-code keying as for availabilities applies: a null roomCode throws
                // and a later duplicate overwrites an earlier one.
                val pricingsByCityId: List<ResourcePricing> = it!!
                val hashMap = LinkedHashMap<String, ResourcePricing>()
                pricingsByCityId.forEach { rp ->
                    rp.let {
                        hashMap[it.roomCode!!] = it
                    }
                }
                setPricingHashMap(hashMap)
            },{
                // Pricing failures only hide progress and show no prompt.
                showProgress(false)
            })
    }

    override fun getCentreIds() : List<Int>? {
        // The centre ids come from bookingController, so this fragment keeps no centre selection
        // of its own.
        return bookingController.currentCentreIds
    }

    /**
     * Centre taps do nothing for meeting rooms.
     */
    override fun onCentreClick(centre: Centre) {

    }
}
