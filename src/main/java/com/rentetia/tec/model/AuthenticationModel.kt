package com.rentetia.tec.model

/**
 * Model class holding authentication data.
 */
data class AuthenticationModel(
        var type: String,
        var token: String,
        var expiryDateUtc: String
)
