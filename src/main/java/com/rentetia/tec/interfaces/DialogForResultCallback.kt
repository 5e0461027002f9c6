/*
 * Callback receiving a dialog's success, failure or neutral result.
 */
package com.rentetia.tec.interfaces

/**
 * "Dialog for result" callback.
 */
interface DialogForResultCallback {
    fun onResultSuccess(item: Any?)

    fun onResultFailed(item: Any?)

    fun onResultNeutral(item: Any?)
}
