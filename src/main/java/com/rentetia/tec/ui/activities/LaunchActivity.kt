/*
 * Runs the launch screen: it plays a looping logo animation, asks the server whether an app update
 * is needed, and after 1.5 seconds either shows an update dialog or resolves the API endpoint.
 * When the endpoint is resolved, intentActivity routes the user to login or to MainActivity and
 * finishes this screen. Alongside this, a door-unlock button appears when the profile holds a
 * valid mobile key. Tapping it starts an unlock through UnlockDoorManager, whose callbacks open
 * progress, error and success dialogs. The isUnlockInProgress flag links the two flows: navigation
 * is held while it is set, and the unlock's closing paths call finishUnlockDoorExecution to clear
 * it and resume navigation.
 */
package com.rentetia.tec.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.AppUpdateDialogListener
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.interfaces.UnlockDoorListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OldUser
import com.rentetia.tec.retrofit.RestClient
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.TouchableImageView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.dialog.SuccessDialog
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import com.rentetia.tec.utils.UnlockDoorManager
import org.json.JSONObject

class LaunchActivity : BaseActivity(), Animator.AnimatorListener, AppUpdateDialogListener {

    private val TAG = javaClass.name

    private lateinit var mLogoAnimation: LottieAnimationView
    private val tecAnimationJsonFile = "lottie/logo-animation/tec_monogram_loading_anim.json"
    /**
     * Read once in onCreate from the "Jwt" preference. An empty string takes intentActivity to the
     * login screen.
     */
    private var accessToken:String = ""

    /**
     * Written by the asynchronous update check and read by the 1.5 second delayed task in
     * onCreate.
     */
    private var isAppUpdateRequired = false
    private var isForceUpdate = false
    /**
     * Set while RestClient is resolving the endpoint and cleared in its callback.
     */
    private var isPingTestInProgress = false


    private lateinit var unlockDoorManager: UnlockDoorManager
    private lateinit var unlockDoorButton: TouchableImageView

    /**
     * Request code for the system enable-Bluetooth prompt, matched again in onActivityResult.
     */
    private val REQUEST_CODE_BLUETOOTH: Int = 101
    /**
     * When true, intentActivity returns without navigating. onOpenDoor sets it and
     * finishUnlockDoorExecution clears it.
     */
    private var isUnlockInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        mLogoAnimation = findViewById(R.id.av_from_code)
        unlockDoorButton = findViewById(R.id.unlock_door_button)

        accessToken = SharedPrefUtils.getString("Jwt", "")!!

        mLogoAnimation.imageAssetsFolder = "images"
        mLogoAnimation.setAnimation(tecAnimationJsonFile)
        mLogoAnimation.loop(true)
        mLogoAnimation.playAnimation()

        mLogoAnimation.addAnimatorListener(this)

        // The check is asynchronous, so its flags are only read later by the delayed task below.
        checkAppUpdate()

        // After 1500 ms the task uses whatever the update check has set by then. Update required
        // shows the dialog, otherwise the endpoint check starts, and that check leads to
        // navigation.
        Handler().postDelayed({
            if (isAppUpdateRequired) {
                showAppUpdateDialog(isForceUpdate)
            } else {
                detectIfCDNRequired()
            }
        }, 1500)

        // Must run before setupUnockDoorButton, which reads the lateinit unlockDoorManager; in the
        // other order that read would throw UninitializedPropertyAccessException.
        initUnlockDoorManager()
        setupUnockDoorButton()
    }

    private fun setupUnockDoorButton() {

        val userId = UserController.getInstance().profileId
        // The button is shown only if the manager reports a valid mobile key for the current
        // profile id.
        val isMobileKeyValid = unlockDoorManager.hasValidMobileKey(userId)

        unlockDoorButton.visibility = if (isMobileKeyValid) View.VISIBLE else View.GONE
        // Starts fully transparent and fades to opaque over 1000 ms. When the button is GONE the
        // fade has no visible effect.
        unlockDoorButton.alpha = 0f
        unlockDoorButton.animate()
            .alpha(1f)
            .setDuration(1000)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })

        // Each tap logs the click with Splash as its location and then starts an unlock.
        unlockDoorButton.setOnClickListener {
            Mixpanel.getInstance().clickUnlockDoor(Mixpanel.UnlockDoorClickLocation.Splash)
            onOpenDoor()
        }
    }

    private fun initUnlockDoorManager() {
        val profileId = UserController.getInstance().profileId

        // These callbacks end the blocking progress and choose a dialog. Failures are routed by
        // error code, and onError goes straight to the access-denied handling.
        unlockDoorManager = UnlockDoorManager(this, profileId, object: UnlockDoorListener {

            override fun onDoorLockFound() {
                // Swaps the "discovering" progress text shown by onOpenDoor for the "opening" text
                // once a lock has been found.
                val message = getString(R.string.unlock_door_opening)
                showProgressInBlocking(message, "onPeripheralFound")
            }

            override fun onFailure(errorCode: Int, message: String?) {
                showProgress(false)
                showOpenDoorErrorMessage(errorCode, message)
            }

            override fun onSuccess() {
                showProgress(false)
                showSuccessDialog()
            }

            override fun onError(message: String?) {
                showProgress(false)
                // A null message becomes an empty string, since the access-denied handling takes a
                // non-null String.
                showDoorLockAccessDeniedMessage(message ?: "")
            }

        })
    }

    /**
     * Both dialog buttons do the same thing: they clear the unlock flag and retry navigation. The
     * dialog cannot be dismissed without a button.
     */
    fun showUnlockDoorDialog(){
        val bundle = Bundle().apply {
            putString("title", "Testing...")
            putString("message", "Loading...")
            putString(
                "buttonOk",
                getString(R.string.dialog_app_soft_update_positive_button)
            )
            putBoolean("cancellable", false)
        }
        val dialog = GenericDialog().apply {
            arguments = bundle
            setCallback(object : GenericDialogListener {
                override fun ok() {

                    isUnlockInProgress = false
                    intentActivity()

                }

                override fun cancel() {

                    isUnlockInProgress = false
                    intentActivity()
                }
            })
        }
        dialog.show(supportFragmentManager, localClassName)
    }


    /**
     * Navigation only starts from here, called by the endpoint callback, by unlock completion or
     * by a RESULT_OK from MainActivity.INFO_REQUEST.
     */
    private fun intentActivity() {
        Log.d(localClassName, "isUnlockInProgress: $isUnlockInProgress")
        // While an unlock is running, navigation is held back so the endpoint callback cannot
        // close this screen mid-unlock. finishUnlockDoorExecution clears the flag and calls back
        // here to resume. Once this screen has gone on (and is finishing), a later call does not
        // start the app again.
        if (isUnlockInProgress || isFinishing) {
            return
        }

        Log.d(localClassName, "accessToken: " + if (accessToken != "") "present" else "empty")
        // With a token but no in-memory user, the stored OldUser is restored only if
        // checkIfUserIsLogged passes; otherwise the user goes to login despite the token.
        if (accessToken != "") {
            //User has been logged
            if (UserController.getInstance().currentUser == null) {
                //Updating the current user
                val oldUser = SharedPrefUtils.getObject("currentUser", OldUser::class.java)

                Log.d(localClassName, "accessToken: UserController.getInstance().checkIfUserIsLogged():  " + UserController.getInstance().checkIfUserIsLogged())
                if (!UserController.getInstance().checkIfUserIsLogged()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    UserController.getInstance().currentUser = oldUser
                    // Applies the stored language setting before MainActivity starts, so it opens
                    // in that locale.
                    LocaleManager.updateLanguageConf(this)
                    shouldGoToOnboarding()
                }


            }else{
                LocaleManager.updateLanguageConf(this)
                shouldGoToOnboarding()
            }

        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Runs in every branch past the guard, so this screen always closes after it starts its
        // next screen.
        finish()
    }

    /**
     * Starts MainActivity with this launch intent's action, data and extras. Deep-link data is
     * carried through, and FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
     * MainActivity.
     */
    private fun shouldGoToOnboarding() {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = this.intent.action
        intent.data = this.intent.data
        intent.putExtras(this.intent)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    private fun getLanguageCode(): String {

        // Takes the suffix at the user's language position. The two Chinese script tags become
        // region codes: "zh-Hans" gives "CN", "zh-Hant" gives "TW", and any other suffix is
        // returned as it is.
        var languageCode = resources.getStringArray(R.array.language_url_sufix)[UserController.getCurrentUserLanguagePosition(this)]
        Log.d(javaClass.name, "InfoActivity url: $languageCode")
        if (languageCode == "zh-Hans") {
            languageCode = "CN"
        } else if (languageCode == "zh-Hant") {
            languageCode = "TW"
        }
        return languageCode

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode , $resultCode")
        // A non-OK result from MainActivity.INFO_REQUEST closes the app screen without navigating.
        if (requestCode == MainActivity.INFO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                intentActivity()
            } else {
                finish()
            }
        } else if (requestCode == REQUEST_CODE_BLUETOOTH) {
            // If the user turns Bluetooth on, the unlock is retried. A refusal ends the unlock and
            // resumes navigation.
            if (resultCode == Activity.RESULT_OK) {
                onOpenDoor()
            } else {
                finishUnlockDoorExecution()
            }
        } else if (requestCode == MainActivity.SWITCH_PROFILE_REQUEST_FIRST_TIME) {
            finishUnlockDoorExecution()
        }

    }

    private fun checkAppUpdate() {
        // Any successful response marks an update as required, with isForce taken from the JSON.
        // If that key is missing, getBoolean throws JSONException. A failure clears both flags, so
        // launch continues normally.
        ApiController.getInstance().checkAppUpdate(object: ApiCallback<String> {
            override fun success(response: String?) {
                Log.d(javaClass.name, "checkAppUpdate: success $response")
                val responseObject = JSONObject(response.toString())

                val isForce = responseObject.getBoolean("isForce")
                isAppUpdateRequired = true
                isForceUpdate = isForce
            }

            override fun failure(apiError: ApiError?) {
                Log.d(javaClass.name, "checkAppUpdate: $apiError")
                isAppUpdateRequired = false
                isForceUpdate = false
            }
        })

    }

    /**
     * A forced update gets no cancel button and a non-cancellable dialog, so the user cannot go
     * on. A soft update adds a cancel button, which leads to cancelAppUpdate.
     */
    fun showAppUpdateDialog(isForce: Boolean) {

        val bundle = Bundle()

        if (isForce) {
            bundle.putString("title", getString(R.string.dialog_app_force_update_title))
            bundle.putString("message", getString(R.string.dialog_app_force_update_message))
            bundle.putString("buttonOk", getString(R.string.dialog_app_force_update_positive_button))
            bundle.putBoolean("cancellable", false)
        } else {
            bundle.putString("title", getString(R.string.dialog_app_soft_update_title))
            bundle.putString("message", getString(R.string.dialog_app_soft_update_message))
            bundle.putString("buttonOk", getString(R.string.dialog_app_soft_update_positive_button))
            bundle.putString("buttonCancel", getString(R.string.dialog_app_soft_update_negative_button))
        }

        val dialog = GenericDialog().apply {
            arguments = bundle
            setAppUpdateCallback(this@LaunchActivity)
        }
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // for example when the delayed task fires while the app is in the background.
        supportFragmentManager.beginTransaction().add(dialog, localClassName).commitAllowingStateLoss()
    }

    /**
     * The completion callback is the main path into intentActivity. If an unlock is running by
     * then, that call is held and navigation resumes only when finishUnlockDoorExecution runs.
     */
    private fun detectIfCDNRequired() {
        val restClient = RestClient.getInstance(this)

        isPingTestInProgress = true

        restClient.determineApiEndPoint(object : RestClient.RestClientListener {
            override fun onApiEndPointUpdated() {
                isPingTestInProgress = false

                intentActivity()
            }
        })
    }


    /**
     * Opens the store listing through an ACTION_VIEW intent. This screen is neither finished nor
     * navigated away from.
     */
    override fun updateApp() {
        val appPackageName = "com.tec.tec"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
        startActivity(intent)

    }


    /**
     * Declining a soft update carries on with the normal launch path.
     */
    override fun cancelAppUpdate() {
        detectIfCDNRequired()
    }

    private fun onOpenDoor() {
        // The flag is set before the unlock begins, so an endpoint callback arriving meanwhile
        // cannot close this screen.
        isUnlockInProgress = true
        val message = getString(R.string.unlock_door_discovering)
        showProgressInBlocking(message, "onDoorOpening")
        unlockDoorManager.unlockDoor(UserController.getInstance().profileId)
    }

    /**
     * Shared exit for the unlock flow. It clears the flag, then navigates if the endpoint step had
     * already asked to and returned early.
     */
    private fun finishUnlockDoorExecution() {
        isUnlockInProgress = false

        intentActivity()
    }


    private fun showOpenDoorErrorMessage(errorCode: Int, message: String?) {
        // Code 410 gives the no-locks dialog. Codes 403, 404, 405, 415 and 416 go to the
        // permission and Bluetooth checks. Any other code shows access denied, with the code as
        // its text.
        when(errorCode) {
            410 -> {

                showNoLocksFoundMessage(message =  "$errorCode, $message")

            }
            403,
            404,
            405,
            415,
            416 -> {
                showPermissionRequiredMessage(getString(R.string.unlock_door_require_bluetooth_permission_error_message))
            }
            else -> {
                showDoorLockAccessDeniedMessage(errorCode.toString())
            }
        }
    }

    private fun showPermissionRequiredMessage(message:String) {

        // With permissions granted, a present but disabled adapter triggers the system enable
        // prompt, whose answer comes back in onActivityResult. A missing adapter, or one already
        // enabled, just ends the unlock.
        if(unlockDoorManager.hasRequiredPermissions(this)){
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Ensures Bluetooth is available on the device and it is enabled. If not,
            // displays a dialog requesting user permission to enable Bluetooth.
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH)
            } else {
                finishUnlockDoorExecution()
            }
        }else{
            //need to show the dialog to go to settings
            val positiveButton = resources.getString(R.string.my_profile_settings)
            val negativeButton = resources.getString(R.string.button_cancel)
            val title = resources.getString(R.string.unlock_door_require_bluetooth_authurization)
            val bottomSheetView = GenericDialogView(this, title, message)

            MaterialAlertDialogBuilder(this)
                    .setPositiveButton(positiveButton) { dialog, _ ->

                        finish()
                        // This screen is finished before app-details settings open. intentActivity
                        // then sees isFinishing and does not navigate, so the user does not reach
                        // login or MainActivity from here.
                        val intent2 = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        val uri = Uri.fromParts("package", packageName, null)
                        intent2.data = uri
                        startActivity(intent2)
                    }
                    .setNegativeButton(negativeButton) { dialog, _ ->
                        finishUnlockDoorExecution()
                    }
                    .setCancelable(false)
                    .setView(bottomSheetView)
                    .show()

        }
    }

    /**
     * "Try again" reruns onOpenDoor, which sets the flag again and restarts discovery. Cancel ends
     * the unlock.
     */
    private fun showNoLocksFoundMessage(message:String) {

        val positiveButton = resources.getString(R.string.unlock_door_try_again)
        val negativeButton = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.unlock_door_no_locks_found)
        val message = resources.getString(R.string.unlock_door_no_locks_found_error_message)
        val bottomSheetView = GenericDialogView(this, title, message)

        MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveButton) { dialog, _ ->
                onOpenDoor()
            }
            .setNegativeButton(negativeButton) { dialog, _ ->
                finishUnlockDoorExecution()
            }.setCancelable(false)
            .setView(bottomSheetView)
            .show()
    }

    private fun showDoorLockAccessDeniedMessage(message:String) {
        // Users with more than one client profile are offered a profile switch. Otherwise they see
        // a plain access-denied dialog.
        if (UserController.getInstance().checkIfUserHasMoreThanOneClientProfile()) {
            showDoorLockAccessDeniedAndSwitchProfileDialog(message)
        } else {
            showDoorLockAccessDeniedDialog(message)
        }
    }

    private fun showDoorLockAccessDeniedAndSwitchProfileDialog(message: String) {
        val positiveButton = resources.getString(R.string.unlock_door_switch_profile)
        val negativeButton = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.unlock_door_access_denied)
        val currentClientProfile = UserController.getInstance().clientProfile
        // The centre name is looked up from the current client profile. A null profile, a null
        // centreId or an unknown centre leaves the name empty in the message.
        val currentCentre = currentClientProfile?.centreId?.let {
            TecDatabase.getInstance().getCentreByCentreId(it)
        }
        val currentCentreName: String? = currentCentre?.centreName
        val message = resources.getString(R.string.unlock_door_access_denied_error_message_switch_profile, currentCentreName ?: "")
        val bottomSheetView = GenericDialogView(this, title, message)

        MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveButton) { dialog, _ ->
                openSwitchProfile()
            }
            .setNegativeButton(negativeButton) { dialog, _ ->
                finishUnlockDoorExecution()
            }
            .setCancelable(false)
            .setView(bottomSheetView)
            .show()
    }

    private fun openSwitchProfile() {
        val intent = Intent(this, SwitchProfileActivity::class.java)
        intent.putExtra("EXTRA_IS_FIRST_LAUNCH", true)
        // The result comes back under SWITCH_PROFILE_REQUEST_FIRST_TIME, and onActivityResult then
        // ends the unlock whatever the result code is.
        startActivityForResult(intent, MainActivity.SWITCH_PROFILE_REQUEST_FIRST_TIME)
    }

    /**
     * Its only button ends the unlock, and the dialog cannot be dismissed any other way.
     */
    private fun showDoorLockAccessDeniedDialog(message: String) {
        val positiveButton = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.unlock_door_access_denied)
        val message = resources.getString(R.string.unlock_door_access_denied_error_message)
        val bottomSheetView = GenericDialogView(this, title, message)

        MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveButton) { dialog, _ ->
                finishUnlockDoorExecution()
            }
            .setCancelable(false)
            .setView(bottomSheetView)
            .show()
    }

    private fun showSuccessDialog() {
        // Confirming or cancelling the success dialog both end the unlock and resume navigation.
        val dialog = SuccessDialog().apply {
            setCallback(object : GenericDialogListener {
                override fun ok() {

                    finishUnlockDoorExecution()

                }

                override fun cancel() {
                    finishUnlockDoorExecution()

                }
            })
        }
        dialog.show(supportFragmentManager, localClassName)

    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult: $requestCode, $permissions , ${grantResults.size}")
        // The blocking progress is hidden for every permission result, even when no unlock is
        // running.
        showProgress(false)
        if(isUnlockInProgress) {
            var isGranted = true

            // All permissions must be granted. An empty grantResults array leaves isGranted true,
            // so the unlock is retried.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // we dont have all permissions
                    isGranted = false
                }
            }
            if (isGranted) {
                //We already have permission
                onOpenDoor()
            } else {
                // A denial goes through the same permission handling, which offers the app
                // settings screen when permissions are still missing.
                showPermissionRequiredMessage(getString(R.string.unlock_door_require_bluetooth_authurization_error_message))
            }
        }
    }

}
