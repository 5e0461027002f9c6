/*
 * Opens a door lock over Bluetooth using a per-profile mobile key cached in shared preferences,
 * and keeps that cache refreshed from the API. unlockDoor checks runtime permissions, looks up an
 * unexpired key for the current profile and hands it to the BLE SDK, whose callbacks are forwarded
 * to the listener and reported to analytics. Opening outcomes can trigger a key refresh, which
 * rebuilds the saved key list from the API response. The startTime and isOneTimeSuccess fields are
 * shared between an unlockDoor call and its callbacks, so analytics gets the attempt's duration
 * and whether it followed an earlier failure.
 */
package com.rentetia.tec.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.oblevex.justinmobile.sdk.ble.IJustinBleMobileKeyRetriever
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.oblevex.justinmobile.sdk.ble.JustinBle
import com.oblevex.justinmobile.sdk.common.LockOpeningParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.MobileKey
import com.oblevex.justinmobile.sdk.model.Result
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.UnlockDoorListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.SaltoMobileKeyItem
import com.rentetia.tec.retrofit.response.SaltoMobileKeyResponse

import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit

class UnlockDoorManager(var context: Context, private var profileId: String?, var unlockDoorListener: UnlockDoorListener) {

    private val TAG = this::class.java.name
    private var startTime: Date? = null
    /**
     * Starts true, becomes false after any failed or errored attempt and returns to true after a
     * success, so a success that follows one failure is reported with false.
     */
    private var isOneTimeSuccess = true
    /**
     * SDK failure codes that skip the key refresh; any other code refetches keys.
     */
    private val exceptionErrorCodeList = listOf(410, 403, 404, 405, 415, 416)

    init {
        // Fetches keys at construction only when the constructor's profile has no unexpired cached
        // key.
        if (!hasValidMobileKey()) retrieveSaltoMobileKey()
    }

    fun unlockDoor(profileId: String?) {
        this.profileId = profileId
        val permissions: Array<out String>? = getRequiredPermissions()
        // An empty permission array skips this check; if any listed permission is missing,
        // permissions are requested and this call opens nothing.
        if (permissions != null && permissions.isNotEmpty() && !hasPermissions(context, *permissions)) {
            askForRuntimePermissions()
            return
        }
        // Set before the key check, so the empty-key failure also reports a duration from this
        // call.
        startTime = Date()
        val strMobileKey = getValidMobileKey()
        if (strMobileKey.isNullOrEmpty()) {
            Mixpanel.getInstance().clickUnlockDoorFailure(getDuration(), "", "mobile key is empty")
            unlockDoorListener.onError(null)
            isOneTimeSuccess = false
            return
        }
        // Exceptions thrown synchronously while building the key or starting the opening go to
        // onError, not onFailure.
        try {
            //Create a MobileKey object from StringValue of the token.
            val mobileKey = MobileKey(strMobileKey)
            //Unlock the door
            JustinBle.getInstance(context).startOpening(
                object : IJustinBleMobileKeyRetriever {
                    override fun retrieve(): MobileKey = mobileKey
                },
                object : IJustinBleResultAndDiscoverCallbacks {
                    override fun onPeripheralFound() {
                        unlockDoorListener.onDoorLockFound()
                    }

                    // Every completed operation lands here; the op result decides success or
                    // failure, and in both cases the key cache is refreshed afterwards.
                    override fun onSuccess(result: Result) {
                        // Only op result 2 counts as an opened door
                        if (result.opResult != 2) {
                            Mixpanel.getInstance().clickUnlockDoorFailure(getDuration(), result.opResult.toString(), result.auditTrailEvents)
                            unlockDoorListener.onFailure(result.opResult, result.auditTrailEvents)
                            isOneTimeSuccess = false
                            retrieveSaltoMobileKey()
                        } else {
                            Mixpanel.getInstance().clickUnlockDoorSuccess(getDuration(), isOneTimeSuccess)
                            unlockDoorListener.onSuccess()
                            isOneTimeSuccess = true
                            retrieveSaltoMobileKey()
                        }
                        Log.d(TAG, "auditTrailEvents: ${result.auditTrailEvents}")
                    }

                    override fun onFailure(e: JustinException) {
                        // Codes in the exclusion list skip the refresh; every other failure
                        // refetches keys before it is reported.
                        if (!exceptionErrorCodeList.contains(e.errorCode)) {
                            retrieveSaltoMobileKey()
                        }
                        Mixpanel.getInstance().clickUnlockDoorFailure(getDuration(), e.errorCode.toString(), e.message)
                        unlockDoorListener.onFailure(e.errorCode, e.message)
                        isOneTimeSuccess = false
                    }
                },
                LockOpeningParams.Builder()
                    .setOpeningMode(0)
                    .build()
            )
        } catch (e: JustinException) {
            Mixpanel.getInstance().clickUnlockDoorFailure(getDuration(), "", e.message)
            unlockDoorListener.onError(e.message)
            isOneTimeSuccess = false
            e.printStackTrace()
        }
    }

    /**
     * Runs only when UserController has a profile id; on success each response entry becomes an
     * item with its expiration parsed by DateUtils and the list is saved, while a failure is only
     * logged and saves nothing.
     */
    private fun retrieveSaltoMobileKey() {
        Log.d(TAG, "retrieveSaltoMobileKey: init")
        if (UserController.getInstance().profileId != null) {
            ApiController.getInstance().getAccessMobileKeys(null, object : ApiCallback<List<SaltoMobileKeyResponse>?> {
                override fun success(response: List<SaltoMobileKeyResponse>?) {
                    Log.d(TAG, "retrieveSaltoMobileKey: $response")
                    val keys = ArrayList<SaltoMobileKeyItem>()
                    // A null response yields an empty list, which is still saved.
                    response?.forEach {
                        keys.add(
                            SaltoMobileKeyItem(
                                it.profileId,
                                it.key,
                                DateUtils.getGenericDate(it.expirationTime)
                            )
                        )
                    }
                    SharedPrefUtils.saveMobileKeys(keys)
                }

                override fun failure(apiError: ApiError?) {
                    Log.d(TAG, "retrieveSaltoMobileKey: failure $apiError")
                }
            })
        }
    }

    private fun getValidMobileKey(): String? {
        return getValidMobileKey(profileId)
    }

    /**
     * Builds a map keyed by profile id, so for duplicate ids the last saved entry wins. Returns
     * null for a null or empty profile id, an unknown profile, a missing expiration date, or an
     * expiration at or before now; for example, a key that expired one minute ago yields null.
     */
    fun getValidMobileKey(profileId: String?): String? {
        var mobileKey: String? = null
        val mobileKeysTreeMap = TreeMap<String, SaltoMobileKeyItem>()
        val mobileKeysSaved: List<SaltoMobileKeyItem> = SharedPrefUtils.getMobileKeys()
        if (mobileKeysSaved.isNotEmpty()) {
            for (mobileKey in mobileKeysSaved) {
                mobileKeysTreeMap[mobileKey.profileId] = mobileKey
            }
            if (!profileId.isNullOrEmpty()) {
                val mobileKeySaved = mobileKeysTreeMap[profileId]
                if (mobileKeySaved != null && mobileKeySaved.expirationDate != null) {
                    if (mobileKeySaved.expirationDate!!.after(Date()) == true) {
                        mobileKey = mobileKeySaved.mobileKey
                    }
                }
            }
        }
        return mobileKey
    }

    fun hasValidMobileKey(profileId: String?): Boolean {
        return getValidMobileKey(profileId) != null
    }

    private fun hasValidMobileKey(): Boolean {
        return getValidMobileKey() != null
    }

    /**
     * True when every required permission is granted, which also holds for the empty array on
     * older platforms.
     */
    fun hasRequiredPermissions(context: Context): Boolean {
        val permissions: Array<out String>? = getRequiredPermissions()
        return permissions?.let { hasPermissions(context, *it) } == true
    }

    /**
     * Casts the context, so it must be an Activity here; request code 100 identifies this request
     * in the activity's permission result.
     */
    private fun askForRuntimePermissions() {
        ActivityCompat.requestPermissions(context as Activity, getRequiredPermissions()!!, 100)
    }

    /**
     * API 31 and up needs scan and connect, 29 to 30 fine location, 23 to 28 coarse location, and
     * older versions nothing at runtime.
     */
    private fun getRequiredPermissions(): Array<String>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            arrayOf()
        }
    }

    private fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Whole seconds since startTime, truncated: 2750 ms gives 2, and 0 before any attempt has
     * started.
     */
    private fun getDuration(): Long {
        return startTime?.let { TimeUnit.MILLISECONDS.toSeconds(Date().time - it.time) } ?: 0
    }
}
