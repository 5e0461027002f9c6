/*
 * Carries a mobile key with its profile id and expiration time, all kept as plain strings.
 */
package com.rentetia.tec.retrofit.response

data class SaltoMobileKeyResponse(
    val profileId: String,
    val key: String,
    val expirationTime: String
)
