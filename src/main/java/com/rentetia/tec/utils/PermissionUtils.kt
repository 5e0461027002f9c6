/*
 * Turns permission group names into the permissions this app checks and asks for, and checks them
 * against the application context. PermissionHelper uses isGranted to skip asking and
 * getPermissions to build the request.
 */
package com.rentetia.tec.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.rentetia.tec.TecApplication

object PermissionUtils {

    /**
     * True when every permission is granted to the app. A permission group, such as
     * Manifest.permission_group.CAMERA or STORAGE, stands for the permissions the app uses in it.
     */
    fun isGranted(vararg permissions: String): Boolean {
        // With no arguments the loop never runs and the answer is true.
        for (permission in getPermissions(*permissions)) {
            if (ContextCompat.checkSelfPermission(TecApplication.APP, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Expands groups into permissions; anything else is taken as a permission itself.
     */
    fun getPermissions(vararg permissions: String): Array<String> {
        val result = ArrayList<String>()
        for (permission in permissions) {
            // STORAGE expands to read and write, so isGranted(STORAGE) is true only when both are
            // granted.
            when (permission) {
                Manifest.permission_group.CAMERA -> result.add(Manifest.permission.CAMERA)
                Manifest.permission_group.STORAGE -> {
                    result.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                else -> result.add(permission)
            }
        }
        return result.toTypedArray()
    }
}
