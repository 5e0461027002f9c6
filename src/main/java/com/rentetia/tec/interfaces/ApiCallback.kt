package com.rentetia.tec.interfaces

import com.rentetia.tec.model.ApiError

/**
 * Standard call back for API calls.
 */
interface ApiCallback<in T> { //contravariant expressed by in. Ensures that Type can only be sent as a function parameter and not a return value.
    /**
     * T appears only as this input parameter, which the in modifier requires.
     */
    fun success(response: T?)

    fun failure(apiError: ApiError?)
}
