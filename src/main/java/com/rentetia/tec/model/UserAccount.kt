/*
 * Carries an account's email and language settings, each optional and defaulting to null.
 */
package com.rentetia.tec.model

data class UserAccount(
    val email: String? = null,
    val language: String? = null,
    val languageCode: String? = null
)
