/*
 * Handles the result of a client directory search made to open one client's details. When the
 * response lists a client whose id equals clientId, it opens the member directory details screen
 * for that client. Otherwise, and on any API failure, it falls back to the general directory
 * opened with argument 1.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.retrofit.response.FacilityResponse

class ClientDirectoryCallback(
    private val clientId: String,
    private val activity: MainActivity
) : ApiCallback<FacilityResponse<DirectorySearchClient>> {

    override fun success(response: FacilityResponse<DirectorySearchClient>?) {
        if (response != null) {
            for (client in response.items) {
                // The first match wins. The city comes from UserController's cities map, keyed by
                // the client's centre city id.
                if (client.clientId == clientId) {
                    val city =
                        UserController.instance.citiesHashMap[client.centre?.cityId]
                    activity.startMemberDirectoryDetailsActivity(
                        DirectorySearchItem(
                            client,
                            city
                        )
                    )
                    // Returning here skips the directory fallback below, so a match never opens
                    // both screens.
                    return
                }
            }
        }
        activity.startDirectoryActivity(1)
    }

    override fun failure(apiError: ApiError?) {
        activity.startDirectoryActivity(1)
    }
}
