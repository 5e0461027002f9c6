/*
 * Handles the result of a member directory search made to open one profile's details. When the
 * response lists a profile whose id equals userId, it opens the member directory details screen
 * for that profile. Otherwise, and on any API failure, it falls back to the general directory
 * opened with argument 0.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.retrofit.response.FacilityResponse

class MemberDirectoryCallback(
    private val userId: String,
    private val activity: MainActivity
) : ApiCallback<FacilityResponse<DirectorySearchProfile>> {

    override fun success(response: FacilityResponse<DirectorySearchProfile>?) {
        if (response != null) {
            for (profile in response.items) {
                // The first match wins. The city comes from UserController's cities map, keyed by
                // the profile's centre city id.
                if (profile.profileId == userId) {
                    val city =
                        UserController.instance.citiesHashMap[profile.centre?.cityId]
                    activity.startMemberDirectoryDetailsActivity(
                        DirectorySearchItem(
                            profile,
                            city
                        )
                    )
                    // Returning here prevents the fallback directory launch below after a match.
                    return
                }
            }
        }
        activity.startDirectoryActivity(0)
    }

    override fun failure(apiError: ApiError?) {
        activity.startDirectoryActivity(0)
    }
}
