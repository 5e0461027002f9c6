package com.rentetia.tec.interfaces

/**
 * Interface to get event
 */
interface GenericDialogListener {
    /**
     * No data is passed, so implementers hold whatever state the result needs.
     */
    fun ok()
    fun cancel()
}
