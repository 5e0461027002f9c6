package com.rentetia.tec.interfaces

/**
 * Used to handle events from the In App Update Dialog
 */
interface AppUpdateDialogListener {
    /**
     * Neither callback carries data, so implementers keep any update state themselves.
     */
    fun updateApp()

    fun cancelAppUpdate()
}
