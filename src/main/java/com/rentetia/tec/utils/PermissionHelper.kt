package com.rentetia.tec.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.rentetia.tec.TecApplication

/**
 * Asks the user for a permission group from anywhere in the app. onGranted runs once every
 * permission of the group is granted, at once when it already is; a denial runs onDenied.
 */
object PermissionHelper {

    private var pendingPermissions: Array<String> = arrayOf()
    private var pendingOnGranted: (() -> Unit)? = null
    private var pendingOnDenied: (() -> Unit)? = null

    fun requestCamera(onGranted: () -> Unit) {
        request(onGranted, Manifest.permission_group.CAMERA)
    }

    fun requestStorage(onGranted: () -> Unit, onDenied: () -> Unit) {
        request(onGranted, Manifest.permission_group.STORAGE, onDenied = onDenied)
    }

    private fun request(onGranted: () -> Unit, vararg permissions: String, onDenied: () -> Unit = {}) {
        if (PermissionUtils.isGranted(*permissions)) {
            onGranted()
            return
        }
        // The system dialog needs an activity, so a see-through one asks and then closes.
        pendingPermissions = PermissionUtils.getPermissions(*permissions)
        pendingOnGranted = onGranted
        pendingOnDenied = onDenied
        val intent = Intent(TecApplication.APP, PermissionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        TecApplication.APP.startActivity(intent)
    }

    /**
     * Needs a manifest entry with a translucent theme, e.g.
     * android:theme="@android:style/Theme.Translucent.NoTitleBar".
     */
    class PermissionActivity : Activity() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                requestPermissions(pendingPermissions, REQUEST_CODE)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val onGranted = pendingOnGranted
            val onDenied = pendingOnDenied
            pendingOnGranted = null
            pendingOnDenied = null
            finish()
            if (requestCode == REQUEST_CODE && grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                onGranted?.invoke()
            } else {
                onDenied?.invoke()
            }
        }

        companion object {
            private const val REQUEST_CODE = 1
        }
    }
}
