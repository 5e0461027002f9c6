/*
 * Wraps a list of authentication models in the field tokenList.
 */
package com.rentetia.tec.retrofit.response

import com.rentetia.tec.model.AuthenticationModel

data class RefreshTokenResponse(
    val tokenList: List<AuthenticationModel>
)
