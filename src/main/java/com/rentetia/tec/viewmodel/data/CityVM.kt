/*
 * A single City with a message; error defaults to null.
 */
package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.City

data class CityVM(
    val city: City,
    val message: String,
    val error: Throwable? = null
)
