/*
 * Cities as a plain List, with a message and optional error.
 */
package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.City

data class CitiesList(
    val cities: List<City>,
    val message: String,
    val error: Throwable? = null
)
