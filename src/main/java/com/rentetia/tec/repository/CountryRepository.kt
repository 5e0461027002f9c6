/*
 * Gives country data from two places: a single country is read straight from the database and
 * wrapped in an Observable. The country list comes from the API, and each successful response is
 * stored in the database.
 */
package com.rentetia.tec.repository

import android.util.Log

import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.retrofit.response.FacilityResponse

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

class CountryRepository (val api : ApiController, val database : TecDatabase){

    fun getCurrentCountry(countryId: Int): Observable<Country> {
        return getCountryFromDb(countryId)
    }

    private fun getCountryFromDb(countryId: Int): Observable<Country> {
        // When the database returns null, a default-constructed Country is emitted instead, so
        // subscribers always get exactly one item.
        return database.getCountryByCountryId(countryId)?.let { Observable.just(it) } ?: Observable.just(Country())
    }


    fun getCountries(): Flowable<FacilityResponse<Country>> {
        return Single.concatArray( getCountriesFromApi())
    }

    private fun getCountriesFromDb(): Single<FacilityResponse<Country>> {
        return Single.just(FacilityResponse(database.countriesList))
    }

    private fun getCountriesFromApi(): Single<FacilityResponse<Country>> {
        // Unlike the city and resource requests, no subscribeOn or observeOn is applied here, so
        // threading is left to the API controller and the caller.
        return api.getAllCountries()
                .doOnSuccess({
                    Log.d(javaClass.name, "Dispatching ${it.items.size} countries from API...")
                    storeCountriesInDb(it.items)
                })
    }

    private fun storeCountriesInDb(countries: List<Country>) {
        database.saveCountriesList(countries)
    }


}
