/*
 * Acts as the entry screen for incoming deep links. It plays a one-shot Lottie animation while an
 * app update check runs, and routes the user when the animation ends. Password-reset links skip
 * all of this and go straight to the in-app browser. At animation end, either an update dialog is
 * shown or the API end point is resolved first, and then the terms agreement flag chooses between
 * the terms screen and the login or main screen. The update flags only count if the update
 * response arrives before the animation ends, and the original intent's action and data are
 * forwarded to whichever screen comes next.
 */
package com.rentetia.tec.ui.activities

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.airbnb.lottie.LottieAnimationView
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.AppUpdateDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.OldUser
import com.rentetia.tec.retrofit.RestClient
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import org.json.JSONObject

class DeeplinkActivity : BaseActivity(), Animator.AnimatorListener, AppUpdateDialogListener {

    private val TAG = this::class.java.name

    private val tecAnimationJsonFile = "lottie/logo-animation/tec_monogram_loading_anim.json"

    /**
     * Written by the checkAppUpdate callbacks and read in onAnimationEnd; both stay false if no
     * response has arrived by then.
     */
    private var isAppUpdateRequired = false
    private var isForceUpdate = false

    /**
     * An empty value means no earlier login, which sends the user to LoginActivity in
     * intentActivity.
     */
    private var accessToken: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Read once here so the routing after the animation and any terms result can use it
        // without reading preferences again.
        accessToken = SharedPrefUtils.getString("Jwt", "")!!

        val avFromCode = findViewById<LottieAnimationView>(R.id.av_from_code)
        avFromCode.setAnimation(tecAnimationJsonFile)
        avFromCode.loop(false)
        avFromCode.playAnimation()
        // Looping is off, so onAnimationEnd fires once and drives all later navigation.
        avFromCode.addAnimatorListener(this)


        if (intent != null) {
            val action = intent.action

            val data = intent.data
            val deepLinkString = data.toString()
            // Any link whose text contains reset-password opens in WebBrowserActivity, with the
            // link as both title and url, and this activity closes without checking for updates or
            // routing.
            if (deepLinkString.contains("reset-password")) {
                openWebBrowser(deepLinkString, deepLinkString)
                finish()
                return
            }
            val extras = intent.extras
            if (extras != null) {
                for (key in extras.keySet())
                    // Each extra is logged by key, with null values printed as NULL.
                    Log.e(TAG, "notification " + key + " : " + if (extras[key] != null) extras[key] else "NULL")
            }
        }

        // The result is kept in flags that are read once the animation ends
        checkAppUpdate()
    }

    private fun intentActivity() {
        // check jwt exist or not
        Log.d(localClassName, "accessToken present: " + accessToken.isNotEmpty())
        // With a token, an in-memory user goes straight to the main screen; otherwise the saved
        // currentUser is installed only when checkIfUserIsLogged passes, else login is shown.
        if (accessToken.isNotEmpty()) {
            // user is already logged in before
            if (UserController.getInstance().currentUser == null) {
                // check login condition
                val currentUser = SharedPrefUtils.getObject("currentUser", OldUser::class.java)
                Log.d(localClassName, "accessToken: UserController.getInstance().checkIfUserIsLogged():  " + UserController.getInstance().checkIfUserIsLogged())
                if (!UserController.getInstance().checkIfUserIsLogged()) {
                    startActivity(Intent(this@DeeplinkActivity, LoginActivity::class.java))
                } else {
                    UserController.getInstance().currentUser = currentUser
                    LocaleManager.updateLanguageConf(this@DeeplinkActivity)
                    shouldGoToOnboarding()
                }
            } else {
                LocaleManager.updateLanguageConf(this@DeeplinkActivity)
                shouldGoToOnboarding()
            }
        } else {
            //Not logged in before
            val intent = Intent(this, LoginActivity::class.java)

            // The original action and data travel with the login intent so the deep link can still
            // be handled after sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.action = getIntent().action
            intent.data = getIntent().data

            startActivity(Intent(intent))
        }

        // Runs after every branch, so Back never returns to this splash screen.
        finish()
    }


    /**
     * Always opens MainActivity with the deep link's action and data, whatever the name suggests.
     */
    private fun shouldGoToOnboarding() {
        // Just go dashboard without checking
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.action = getIntent().action
        intent.data = getIntent().data

        startActivity(intent)
    }


    private fun openWebBrowser(title: String, url: String) {
        val intent = Intent(this, WebBrowserActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Opens the terms page in launching mode; its outcome returns through onActivityResult under
     * INFO_REQUEST.
     */
    private fun showTnc() {
        val intent = Intent(this, InfoActivity::class.java)
        intent.putExtra(InfoActivity.EXTRA_IS_LAUNCHING_MODE, true)
        intent.putExtra("title", resources.getString(R.string.settings_terms_n_conditions))
        intent.putExtra("url", "mytec-terms-and-conditions/")

        startActivityForResult(intent, MainActivity.INFO_REQUEST)
    }


    /**
     * Picks the URL suffix at the user's language position and maps the Chinese script tags to
     * region codes, e.g. zh-Hans becomes CN and zh-Hant becomes TW; other suffixes are returned
     * unchanged.
     */
    private fun getLanguageCode(): String {
        val languageSufixArray = resources.getStringArray(R.array.language_url_sufix)
        var languageCode = languageSufixArray[UserController.getCurrentUserLanguagePosition(this)]

        Log.d(javaClass.name, "InfoActivity url: $languageCode")

        when (languageCode) {
            "zh-Hans" -> languageCode = "CN"
            "zh-Hant" -> languageCode = "TW"
        }
        return languageCode
    }


    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {

        // Navigation waits here, so the update dialog or routing never appears before the
        // animation completes.
        if (isAppUpdateRequired) {
            showAppUpdateDialog(isForceUpdate)
        } else {
           detectIfCDNRequired()
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Accepting the terms (RESULT_OK) continues routing; any other result closes this
            // activity.
            MainActivity.INFO_REQUEST -> if (resultCode == Activity.RESULT_OK) {
                intentActivity()
            } else {
                finish()
            }

            else -> {
            }
        }
    }

    private fun checkAppUpdate() {
        ApiController.getInstance().checkAppUpdate(object : ApiCallback<String> {
            override fun success(appUpdate: String?) {
                Log.d(javaClass.name, "checkAppUpdate: success $appUpdate")
                // Any successful response counts as an update being required; only isForce decides
                // between a forced and a soft update.
                val jsonObject = JSONObject(appUpdate)
                val is_force = jsonObject.getBoolean("isForce")
                isAppUpdateRequired = true
                isForceUpdate = is_force
            }

            override fun failure(apiError: ApiError?) {
                Log.d(javaClass.name, "checkAppUpdate: " + apiError.toString())
                isAppUpdateRequired = false
                isForceUpdate = false
            }
        })
    }

    fun showAppUpdateDialog(isForce: Boolean) {
        val args = Bundle()
        // The forced dialog has no cancel button and is not cancellable, so the user cannot pass
        // it; the soft one adds a cancel button.
        if (isForce) {
            args.putString("title", getString(R.string.dialog_app_force_update_title))
            args.putString("message", getString(R.string.dialog_app_force_update_message))
            args.putString("buttonOk", getString(R.string.dialog_app_force_update_positive_button))
            args.putBoolean("cancellable", false)
        } else {
            args.putString("title", getString(R.string.dialog_app_soft_update_title))
            args.putString("message", getString(R.string.dialog_app_soft_update_message))
            args.putString("buttonOk", getString(R.string.dialog_app_soft_update_positive_button))
            args.putString("buttonCancel", getString(R.string.dialog_app_soft_update_negative_button))
        }
        val dialog = GenericDialog()
        dialog.arguments = args
        // Lets the dialog call back into updateApp or cancelAppUpdate below.
        dialog.setAppUpdateCallback(this)
        dialog.show(supportFragmentManager, localClassName)
    }

    // Resolves the API end point before continuing
    private fun detectIfCDNRequired() {
        val restClient = RestClient.getInstance(this)
        // Routing happens only inside this callback, after the end point is settled.
        restClient.determineApiEndPoint(object : RestClient.RestClientListener {
            override fun onApiEndPointUpdated() {
                // check for TnC agreed or not
                if (SharedPrefUtils.getBoolean("hasAgreedTNC_2_3", false)) {
                    intentActivity()
                } else {
                    showTnc()
                }
            }
        });
    }

    // Interface
    override fun updateApp() {
        val appPackageName = "com.tec.tec";
        // Opens the store listing for the fixed package name; this activity stays open behind it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
        startActivity(intent)
    }

    override fun ok() {
        // ok and cancel only clear the dialogFragment property and do not route anywhere.
        dialogFragment = null
    }

    override fun cancel() {
        dialogFragment = null
    }

    /**
     * Declining a soft update follows the same terms check as detectIfCDNRequired, but without
     * resolving the API end point first.
     */
    override fun cancelAppUpdate() {
        // check for TnC agreed or not
        if (SharedPrefUtils.getBoolean("hasAgreedTNC_2_3", false)) {
            intentActivity()
        } else {
            showTnc()
        }
    }
}
