package com.rentetia.tec.interfaces

/**
 * UnlockDoorListener interface for handling interaction and updates for a Unlock Door command
 */
interface UnlockDoorListener {

    fun onSuccess()
    fun onError(message: String?)
    /**
     * Unlike onError, this also carries a numeric code with the message.
     */
    fun onFailure(code: Int, message: String?)
    fun onDoorLockFound()
}
