/*
 * UI holder for a page of centres; error stays null unless loading failed.
 */
package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.retrofit.response.FacilityResponse

data class CentreList(
    val centres: FacilityResponse<Centre>,
    val message: String,
    val error: Throwable? = null
)
