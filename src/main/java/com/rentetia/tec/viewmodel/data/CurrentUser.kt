package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.User

/**
 * A wrapper class to hold the context information about the current user
 */
data class CurrentUser(
    val user: User?,
    val message: String,
    val error: Throwable? = null,
)
