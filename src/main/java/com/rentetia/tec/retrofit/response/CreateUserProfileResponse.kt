/*
 * Carries the identifier the server returns for a newly created user profile.
 */
package com.rentetia.tec.retrofit.response

data class CreateUserProfileResponse(
    val profileId: String
)
