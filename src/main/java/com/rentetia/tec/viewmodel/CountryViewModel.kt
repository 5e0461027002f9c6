/*
 * Maps country repository streams into UI wrappers: one current country by id as an Observable and
 * the full list as a Flowable. Each method catches stream errors with onErrorReturn, emitting a
 * wrapper with an empty list or default country plus the throwable, then completing.
 */
package com.rentetia.tec.viewmodel

import android.util.Log

import com.rentetia.tec.model.db.Country
import com.rentetia.tec.repository.CountryRepository
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.viewmodel.data.CountriesList
import com.rentetia.tec.viewmodel.data.CurrentCountry

import io.reactivex.Flowable
import io.reactivex.Observable

class CountryViewModel (private val countryRepository: CountryRepository){

    fun getCountry(countryId: Int): Observable<CurrentCountry> {
        return countryRepository.getCurrentCountry(countryId).map{country: Country ->
            Log.d(CountryViewModel::class.java.name,"Mapping countries to UIData...")
            CurrentCountry(country, "CurrentCountry")
        }
            .onErrorReturn { error: Throwable ->
                Log.d(CountryViewModel::class.java.name, "An error occurred $error")
                // A default-constructed Country is emitted when the lookup fails, so check the
                // error field before using its data.
                CurrentCountry(Country(), "An error occurred", error)
            }
    }

    fun getCountries(): Flowable<CountriesList> {
        return countryRepository.getCountries().map { countries: FacilityResponse<Country> ->
            Log.d(CountryViewModel::class.java.name,"Mapping countries to UIData...")
            CountriesList(countries.items, "All Cities")
        }
            .onErrorReturn { error: Throwable ->
                Log.d(CountryViewModel::class.java.name, "An error occurred $error")
                // Errors yield an empty list, so an empty result and a failure differ only by the
                // attached error.
                CountriesList(emptyList(), "An error occurred", error)
            }
    }
}
