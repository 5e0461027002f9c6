/*
 * Holds the directory screen's filter choices (city, centre, industry and sort order) in one
 * shared instance that getInstance creates on its first call. Each default label comes from string
 * resources through the companion's context, which getInstance sets before building the instance,
 * because the property initializers read that lateinit context.
 */
package com.rentetia.tec.controllers

import android.content.Context
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City

open class DirectoryFilterController {

    // Changing the city resets the selected centre
    var city: City = City(0, context.resources.getString(R.string.directory_all_locations))
        set(value) {
            field = value
            centre = Centre(0, context.resources.getString(R.string.directory_all_centres))

        }
    var centre = Centre(0, context.resources.getString(R.string.directory_all_centres))

    var industry = Industry(0, context.resources.getString(R.string.directory_all_industries))


    var isAsc = true


    companion object {
        private var instance: DirectoryFilterController? = null
        private lateinit var context: Context


        fun getInstance(): DirectoryFilterController {
            context = TecApplication.APP.applicationContext
            if (instance == null) instance = DirectoryFilterController()
            return instance!!
        }
    }

    fun reset(){
        // This assignment runs the city setter, which already resets centre.
        city =  City(0, context.resources.getString(R.string.directory_all_locations))
        centre = Centre(0, context.resources.getString(R.string.directory_all_centres))

        industry = Industry(0, context.resources.getString(R.string.directory_all_industries))
        isAsc = true
    }



}
