/*
 * Supplies buildings, centres, meeting rooms and hot-desk resources page by page from the API, and
 * writes each page into the database as it arrives. For buildings, centres and unfiltered meeting
 * rooms, page 1 clears the stored table first, so paging upward from 1 rebuilds that table. Hot
 * desks by city emit the stored resources before the requested page, and resource details come
 * from the database alone. The public methods wrap their Singles in concatArray to return
 * Flowables.
 */
package com.rentetia.tec.repository

import android.util.Log

import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.Building
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.retrofit.response.FacilityResponse

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ResourceRepository (val api : ApiController, val database : TecDatabase){
    private var resourceList: ArrayList<Resource>? = null
    fun getBuildings(pageNumber: Int): Flowable<FacilityResponse<Building>> {
        return Single.concatArray(getBuildingsFromApi(pageNumber))
    }
    fun getMeetingRooms(pageNumber: Int): Flowable<FacilityResponse<MeetingRoom>> {
        // A null city code asks for rooms with no city filter, and it also lets page 1 clear the
        // stored meeting rooms.
        return Single.concatArray(getMeetingRoomsByCityIdFromApi(null,pageNumber))
    }
    fun getHotDesks(pageNumber: Int): Flowable<FacilityResponse<Resource>> {
        // A null cityId is passed through unchanged to getAllHotDeskByCityId.
        return Single.concatArray(getHotDesksByCityIdFromApi(null,pageNumber))
    }
    fun getCentres(pageNumber: Int): Flowable<FacilityResponse<Centre>> {
        return Single.concatArray(getCentresFromApi(pageNumber))
    }
    fun getHotDesksByCityId(cityId: Int, pageNumber: Int): Flowable<FacilityResponse<Resource>> {
        // Emits the stored resources first, then the given page from the API.
        return Single.concatArray( getHotDesksByCityIdFromDb(cityId),getHotDesksByCityIdFromApi(cityId, pageNumber))
    }
    fun getResourcesDetails(resourceId: Int): Flowable<Resource> {
        // Reads only the database, and Single.just holds the row fetched when this method is
        // called.
        return Single.concatArray( getResourceFromDB(resourceId))
    }

    private fun getBuildingsFromDb(): Single<FacilityResponse<Building>> {
        return Single.just(FacilityResponse(database.buildingList))
    }
    private fun getBuildingsFromApi(pageNumber: Int): Single<FacilityResponse<Building>> {
        // Building, centre and meeting-room requests run on the IO scheduler and deliver on the
        // main thread; the hot-desk requests apply no schedulers.
        return api.getAllRegisteredBuildings(pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} cities from API...")
                    // Page 1 empties the buildings table before its items are saved; for example,
                    // loading page 1 and then page 2 leaves only rows saved since page 1.
                    if (pageNumber==1){
                        TecDatabase.getInstance().deleteAllBuildings()
                    }
                    storeBuildingsInDb(it.items)
                })
    }
    private fun storeBuildingsInDb(buildings: List<Building>) {
        database.saveBuildingsList(buildings)
    }

    private fun getHotDesksByCityIdFromDb(cityId: Int?): Single<FacilityResponse<Resource>> {
        // Returns every stored resource whatever cityId is, so the first emission of
        // getHotDesksByCityId is not limited to the city.
        return Single.just(FacilityResponse(database.getResourcesList()))
    }
    private fun getHotDesksByCentreIdFromDb(centerId: Int): Single<FacilityResponse<Resource>> {
        return Single.just(FacilityResponse(database.getResourcesList()))
    }

    /**
     * getHotDesks passes a null cityId.
     */
    private fun getHotDesksByCityIdFromApi(cityId: Int?,pageNumber: Int): Single<FacilityResponse<Resource>> {
        Log.d(javaClass.name, "Dispatching resources from API...getHotDesksByCityIdFromApi  ${pageNumber}")
        // Unlike buildings and centres, no table is cleared before saving, so each page is written
        // on top of what is already stored.
        return api.getAllHotDeskByCityId(cityId,pageNumber)
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} resources from API...${it.hasNextPage}")
                    storeHotDesksInDb(it.items)
                })
                .doOnError {
                    // doOnError only logs, and the error still reaches the subscriber.
                    Log.d(javaClass.name, "Dispatching ${it.message}")
                }
    }
    private fun getHotDesksByCentreIdFromApi(centreId: Int): Single<FacilityResponse<Resource>> {
        return api.getAllHotDeskByCenterId(centreId)
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} resources from API...")
                    storeHotDesksInDb(it.items)
                })
    }

    private fun getMeetingRoomsByCityIdFromApi(cityCode: String?,pageNumber: Int): Single<FacilityResponse<MeetingRoom>> {
        return api.getAllMeetingRoomByCityId(cityCode,pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} meetingRooms from API...")
                    // Only an unfiltered first page clears the table; a page for one city code is
                    // saved without deleting rooms already stored.
                    if (pageNumber==1 && cityCode==null){
                        TecDatabase.getInstance().deleteAllMeetingRooms()
                    }
                    storeMeetingRoomsInDb(it.items)
                })
    }
    private fun getMeetingRoomsByCentreIdFromApi(centreCode: String): Single<FacilityResponse<MeetingRoom>> {
        // No table is cleared here, so the rooms for a centre are only added through
        // saveMeetingRoomList.
        return api.getAllMeetingRoomByCenterId(centreCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} resources from API...")
                    storeMeetingRoomsInDb(it.items)
                })
    }

    private fun getMeetingRoomFromDB(roomCode: String): Single<MeetingRoom> {
        return Single.just(database.getMeetingRoomByRoomCode(roomCode))
    }
    private fun getResourceFromDB(resourceId: Int): Single<Resource> {
        return Single.just(database.getResourceByResourceId(resourceId))
    }
    private fun storeMeetingRoomsInDb(roomList: List<MeetingRoom>) {
        database.saveMeetingRoomList(roomList)
    }

    private fun storeHotDesksInDb(resourceList: List<Resource>) {
        database.saveHotDesksList(resourceList)
    }

    private fun getCentresFromDb(): Single<FacilityResponse<Centre>> {
        return Single.just(FacilityResponse(database.centresList))
    }

    private fun getCentresFromApi(pageNumber: Int): Single<FacilityResponse<Centre>> {
        return api.getAllRegisteredCentres(pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} centres from API...")
                    if (pageNumber==1){
                        // As with buildings, page 1 empties the centres table before the page is
                        // saved.
                        TecDatabase.getInstance().deleteAllCentres()
                    }
                    storeCentresInDb(it.items)
                    if (it.hasNextPage){
                        api.getAllRegisteredCentres(it.pageNumber+1)
                    }
                })
    }

    private fun getCentresFromDB(centreId: Int): Single<Centre> {
        return Single.just(database.getCentreByCentreId(centreId))
    }

    private fun storeCentresInDb(centreList: List<Centre>) {
        database.saveCentresList(centreList)
    }

}
