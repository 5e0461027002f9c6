package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.retrofit.response.FacilityResponse

/**
 * A wrapper class to hold the list of meeting room resources
 */
data class MeetingRoomList(
    val resources: FacilityResponse<MeetingRoom>,
    val message: String,
    val error: Throwable? = null,
)
