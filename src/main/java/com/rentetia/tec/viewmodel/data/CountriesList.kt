/*
 * Countries as a plain List, with a message and optional error.
 */
package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Country

data class CountriesList(
    val countries: List<Country>,
    val message: String,
    val error: Throwable? = null
)
