/*
 * Serves the city list by first emitting what the database holds and then a fresh list from the
 * API. Each successful API list is saved back to the database, so a later database read returns
 * it. A single city is looked up only through the API, by choosing one entry from the full list.
 */
package com.rentetia.tec.repository

import android.util.Log

import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.City
import com.rentetia.tec.retrofit.response.FacilityResponse

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CityRepository(val api : ApiController, val database : TecDatabase) {

    fun getCities(): Flowable<FacilityResponse<City>> {
        // concatArray subscribes to its sources one after another, so the stored list is emitted
        // before the API request starts, and subscribers can receive two lists.
        return Single.concatArray(getCitiesFromDb(), getCitiesFromApi())
    }

    private fun getCitiesFromDb(): Single<FacilityResponse<City>> {
        // Single.just takes database.citiesList when getCities builds the chain, not when the
        // chain is subscribed to.
        return Single.just(FacilityResponse(database.citiesList))
    }
    fun getCity(cityId: Int): Flowable<City> {
        // With only one source, the Flowable emits a single city and then completes.
        return  Single.concatArray(getCityFromApi(cityId))
    }
    private fun getCityFromDb(cityId: Int): Single<City> {
        return Single.just(database.getCityByCityId(cityId))
    }

    private fun getCitiesFromApi(): Single<FacilityResponse<City>> {
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // database save in doOnSuccess also runs on the main thread.
        return api.getAllRegisteredCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} cities from API...")
                    storeCitiesInDb(it.items)
                })
    }

    // Picks the last city with a matching id, or the first city when none matches
    private fun getCityFromApi(cityId: Int): Single<City> {
        // Each item is paired with its index, findLast scans for the id, and the index falls back
        // to 0; for example, ids [3, 5, 3] with cityId 3 give index 2, and cityId 9 gives index 0.
        return api.getAllRegisteredCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{it.items[it.items.mapIndexed{index,city -> index to city}
                        .findLast{it.second.cityId == cityId }
                        ?.first ?: 0]}

    }

    private fun storeCitiesInDb(cities: List<City>) {
        database.saveCitiesList(cities)
    }
}
