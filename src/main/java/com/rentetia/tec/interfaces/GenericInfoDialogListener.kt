package com.rentetia.tec.interfaces

/**
 * Interface for info Dialog
 */
interface GenericInfoDialogListener {
    /**
     * One listener can serve several dialogs by branching on code.
     */
    fun ok(code: Int)
}
