/*
 * UI holder for a page of buildings; error stays null unless loading failed.
 */
package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Building
import com.rentetia.tec.retrofit.response.FacilityResponse

data class BuildingList(
    val building: FacilityResponse<Building>,
    val message: String,
    val error: Throwable? = null
)
