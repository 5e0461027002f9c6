/*
 * Plain holder; both fields start null until whoever builds the row sets them.
 */
package com.rentetia.tec.model

/**
 * One name/value row of the device settings dialog.
 */
class DeviceSpec {
    var name: String? = null
    var value: String? = null
}
