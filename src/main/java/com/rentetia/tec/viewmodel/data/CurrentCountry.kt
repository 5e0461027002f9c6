package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Country

/**
 * A wrapper Class to hold the context information about the country currently in use
 */
data class CurrentCountry(
    val country: Country,
    val message: String,
    val error: Throwable? = null,
)
