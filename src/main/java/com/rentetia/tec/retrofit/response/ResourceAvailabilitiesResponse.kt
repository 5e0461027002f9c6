/*
 * Wraps a list of resource availabilities in one field, availabilityList.
 */
package com.rentetia.tec.retrofit.response

import com.rentetia.tec.model.ResourceAvailability

data class ResourceAvailabilitiesResponse(val availabilityList: List<ResourceAvailability>)
