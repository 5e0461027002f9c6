package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.retrofit.response.FacilityResponse

/**
 * A wrapper class to hold the list of hot desk resources
 */
data class HotDeskList(
    val resources: FacilityResponse<Resource>,
    val message: String,
    val error: Throwable? = null,
)
