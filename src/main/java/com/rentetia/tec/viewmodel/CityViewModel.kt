/*
 * Turns city repository streams into UI wrapper objects with a label, and replaces any stream
 * error with a wrapper carrying that error. Because onErrorReturn emits its fallback and then
 * completes, subscribers never receive onError from these methods.
 */
package com.rentetia.tec.viewmodel

import android.util.Log

import com.rentetia.tec.model.db.City
import com.rentetia.tec.repository.CityRepository
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.viewmodel.data.CitiesList
import com.rentetia.tec.viewmodel.data.CityVM

import io.reactivex.Flowable

class CityViewModel (private val cityRepository: CityRepository){

    fun getCities(): Flowable<CitiesList> {
        return cityRepository.getCities().map{cities: FacilityResponse<City> ->
            Log.d(CityViewModel::class.java.name,"Mapping users to UIData...")
            CitiesList(cities.items, "All Cities")
        }
            .onErrorReturn { error: Throwable ->
                Log.d(CityViewModel::class.java.name, "An error occurred $error")
                // Errors become an empty list plus the throwable, so the UI can show the message
                // instead of handling onError.
                CitiesList(emptyList(), "An error occurred", error)
            }
    }

    fun getCityByCityId(cityId : Int): Flowable<CityVM> {
        return cityRepository.getCity(cityId).map{city: City ->
            Log.d(CityViewModel::class.java.name,"Mapping users to UIData...")
            CityVM(city, "All Cities")
        }
            .onErrorReturn { error: Throwable ->
                Log.d(CityViewModel::class.java.name, "An error occurred $error")
                // A failed lookup yields a default-constructed City with the error attached.
                CityVM(City(), "An error occurred", error)
            }
    }
}
