package com.rentetia.tec.viewmodel.data

import com.rentetia.tec.model.db.Resource

/**
 * A wrapper class to hold the detail information about a resource
 */
data class ResourceDetails(
    val resource: Resource,
    val message: String,
    val error: Throwable? = null,
)
