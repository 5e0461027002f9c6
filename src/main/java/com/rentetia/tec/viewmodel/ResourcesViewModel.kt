/*
 * Wraps the repository streams for hot desks, meeting rooms, centres, buildings and single
 * resources into UI holders that pair the payload with a message and an optional error. Each
 * method uses the same chain. The repository Flowable is mapped item by item into its holder. If
 * the stream fails, onErrorReturn replaces the failure with one holder that carries an empty
 * FacilityResponse, or a new Resource for details, plus the Throwable. Subscribers therefore never
 * get onError: they get the error holder and then completion, so a failed page ends that
 * subscription.
 */
package com.rentetia.tec.viewmodel

import android.util.Log
import com.rentetia.tec.model.db.Building
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.repository.ResourceRepository
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.viewmodel.data.BuildingList
import com.rentetia.tec.viewmodel.data.CentreList
import com.rentetia.tec.viewmodel.data.HotDeskList
import com.rentetia.tec.viewmodel.data.MeetingRoomList
import com.rentetia.tec.viewmodel.data.ResourceDetails
import io.reactivex.Flowable

class ResourcesViewModel(private val assetRepository: ResourceRepository) {
    /**
     * Pages through all hot desks. The pageNumber is passed to the repository unchanged, so the
     * valid range is whatever the repository accepts.
     */
    fun getHotDesks(pageNumber: Int): Flowable<HotDeskList> =
        assetRepository.getHotDesks(pageNumber)
            .map {
                Log.d(javaClass.name, "Mapping HotDesk to UIData...")
                HotDeskList(
                    resources = it,
                    message = "All Resources"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                HotDeskList(
                    resources = FacilityResponse(emptyList()),
                    message = "An error occurred",
                    error = it
                )
            }

    /**
     * Uses the same map-then-recover chain as getHotDesks, but for meeting rooms.
     */
    fun getMeetingRooms(pageNumber: Int): Flowable<MeetingRoomList> =
        assetRepository.getMeetingRooms(pageNumber)
            .map {
                Log.d(javaClass.name, "Mapping meetingRooms to UIData...")
                MeetingRoomList(
                    resources = it,
                    message = "All meetingRooms"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                MeetingRoomList(
                    resources = FacilityResponse(emptyList()),
                    message = "An error occurred",
                    error = it
                )
            }


    /**
     * This overload filters by city through getHotDesksByCityId. It returns the same HotDeskList
     * type, so only the message tells the two variants apart.
     */
    fun getHotDesks(cityId: Int, pageNumber: Int): Flowable<HotDeskList> =
        assetRepository.getHotDesksByCityId(cityId, pageNumber)
            .map {
                Log.d(javaClass.name, "Mapping users to UIData...")
                HotDeskList(
                    resources = it,
                    message = "Resources in this City"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                HotDeskList(
                    resources = FacilityResponse(emptyList()),
                    message = "An error occurred",
                    error = it
                )
            }


    /**
     * Centres go into CentreList's centres field rather than a resources field.
     */
    fun getCentres(pageNumber: Int): Flowable<CentreList> =
        assetRepository.getCentres(pageNumber)
            .map {
                Log.d(javaClass.name, "Mapping centres to UIData...")
                CentreList(
                    centres = it,
                    message = "Resources in this City"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                CentreList(
                    centres = FacilityResponse(emptyList()),
                    message = "An error occurred",
                    error = it
                )
            }


    /**
     * Fetches one resource by id instead of a page. On failure the holder gets a freshly
     * constructed Resource(), so the error field, not the resource content, marks the failure.
     */
    fun getResourceDetails(resourceId: Int): Flowable<ResourceDetails> =
        assetRepository.getResourcesDetails(resourceId)
            .map {
                Log.d(javaClass.name, "Mapping users to UIData...")
                ResourceDetails(
                    resource = it,
                    message = "HotDesk"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                ResourceDetails(
                    resource = Resource(),
                    message = "An error occurred",
                    error = it
                )
            }


    /**
     * The singular building field still holds a whole FacilityResponse page.
     */
    fun getBuildings(pageNumber: Int): Flowable<BuildingList> =
        assetRepository.getBuildings(pageNumber)
            .map {
                Log.d(javaClass.name, "Mapping buildings to UIData...")
                BuildingList(
                    building = it,
                    message = "Resources in this City"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")

                BuildingList(
                    building = FacilityResponse(emptyList()),
                    message = "An error occurred",
                    error = it
                )
            }

}
