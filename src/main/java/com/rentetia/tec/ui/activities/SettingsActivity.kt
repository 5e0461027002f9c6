/*
 * A settings screen that binds its rows in onCreate, fills the email, language and version labels
 * from UserController and the package manager, and sends each row's click to a dialog or another
 * activity. A language change goes from the dialog's confirm button through updateAppLanguage,
 * which sends the code to the server and then relaunches the app's launch intent. Password changes
 * are handed to ChangePasswordDialogView, and their results are shown as GenericDialog fragments
 * through the showAlertMessage overloads. Logout revokes the token and then, on success or failure
 * alike, clears cookies, preferences and database tables before opening LoginActivity as the only
 * remaining activity.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.ChangeLanguageDialogView
import com.rentetia.tec.ui.customviews.ChangePasswordDialogView
import com.rentetia.tec.ui.customviews.CustomLinearLayout
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.DeviceSettingsDialog
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.SharedPrefUtils
import java.util.Locale
import kotlin.math.max
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every lateinit view field is assigned in onCreate by findViewById before any other method reads
 * it, so fetchUserInfo, setVersion and the click lambdas must only run after those lookups or they
 * throw UninitializedPropertyAccessException.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The title is read once here; updateLocaleTextView reads it again after a language is
        // picked so the toolbar follows the dialog's choice.
        val title = resources.getString(R.string.my_profile_settings)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        initToolbar(toolbar, title)

        emailTextView = findViewById(R.id.settings_email_text_view)
        appVersionTextView = findViewById(R.id.app_version_text_view)
        changeLanguageLayout = findViewById(R.id.settings_change_language_layout)
        languageTextView = findViewById(R.id.settings_language_text_view)
        timeFormatSwitch = findViewById(R.id.settings_time_format_switch)
        changePasswordLayout = findViewById(R.id.settings_change_password_layout)
        privacySettingsLayout = findViewById(R.id.settings_privacy_settings_layout)
        accountSettingsLayout = findViewById(R.id.settings_account_settings_layout)
        paymentSettingsLayout = findViewById(R.id.settings_payment_settings_layout)
        termsLayout = findViewById(R.id.settings_terms_layout)
        privacyPolicyLayout = findViewById(R.id.settings_privacy_policy_layout)
        logoutLayout = findViewById(R.id.settings_logout_layout)

        // The switch is seeded from the stored value before the listener is attached, so setting
        // isChecked here does not write back to UserController; each later toggle stores the new
        // value at once.
        val is24 = UserController.instance.isTimeFormat24
        Log.d(javaClass.name, "is24: $is24")
        timeFormatSwitch.isChecked = is24
        timeFormatSwitch.setOnCheckedChangeListener { buttonView, isChecked -> UserController.instance.isTimeFormat24 = isChecked }

        fetchUserInfo()
        setVersion()

        changeLanguageLayout.setSafeOnClickListener { showChangeLanguageDialog() }
        changePasswordLayout.setSafeOnClickListener { showChangePasswordDialog() }
        privacySettingsLayout.setSafeOnClickListener {
            val intent = Intent(this, PrivacySettingsActivity::class.java)
            startActivity(intent)
        }
        accountSettingsLayout.setSafeOnClickListener {
            val intent = Intent(this, AccountSettingsActivity::class.java)
            startActivity(intent)
        }
        paymentSettingsLayout.setSafeOnClickListener {
            val intent = Intent(this, PaymentSettingsActivity::class.java)
            startActivity(intent)
        }
        termsLayout.setSafeOnClickListener {
            Mixpanel.instance.viewTerms()
            val intent = Intent(this, InfoActivity::class.java)
            // InfoActivity gets a display title and a relative URL path through the "title" and
            // "url" extras; onActivityResult only acts on SWITCH_PROFILE_REQUEST, so results from
            // either info screen reach only the base implementation.
            intent.putExtra("title", resources.getString(R.string.settings_terms_n_conditions))
            intent.putExtra("url", "mytec-terms-and-conditions/")
            startActivityForResult(intent, MainActivity.INFO_REQUEST)
        }
        privacyPolicyLayout.setSafeOnClickListener {
            Mixpanel.instance.viewPrivacyPolicy()
            val intent = Intent(this, InfoActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.settings_privacy_policy))
            intent.putExtra("url", "privacy-policy/")
            startActivityForResult(intent, 7)
        }
        logoutLayout.setSafeOnClickListener { logout() }
    }

    private lateinit var changeLanguageLayout: CustomLinearLayout
    private lateinit var languageTextView: TextView
    private lateinit var emailTextView: TextView
    private lateinit var appVersionTextView: TextView
    private lateinit var timeFormatSwitch: SwitchMaterial
    private lateinit var changePasswordLayout: CustomLinearLayout
    private lateinit var privacySettingsLayout: CustomLinearLayout
    private lateinit var accountSettingsLayout: CustomLinearLayout
    private lateinit var paymentSettingsLayout: CustomLinearLayout
    private lateinit var termsLayout: CustomLinearLayout
    private lateinit var privacyPolicyLayout: CustomLinearLayout
    private lateinit var logoutLayout: CustomLinearLayout

    private fun fetchUserInfo() {
        // Falls back to an empty string when there is no user or no email, so the label never
        // shows "null".
        emailTextView.text = UserController.instance.user?.email ?: ""

        val languageOptionsList = resources.getStringArray(R.array.language_options).asList()
        val language_url_sufix = resources.getStringArray(R.array.language_url_sufix).asList()

        // The two string arrays are parallel: the stored language code is looked up in the suffix
        // array and the same index picks the display name. indexOf gives -1 for a null or unknown
        // code and max clamps that to 0, so such a code shows the first option's name instead of
        // throwing.
        val language = languageOptionsList[max(language_url_sufix.indexOf(UserController.instance.language), 0)]
        languageTextView.text = language
    }

    private fun setVersion() {
        try {
            // Flags 0 asks for basic package info only; if the lookup fails, the label keeps its
            // layout text and only a stack trace is printed.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            appVersionTextView.text = "${resources.getString(R.string.version)} $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Long press resets popup flags and opens the device settings dialog
        appVersionTextView.setOnLongClickListener {
            Mixpanel.instance.debug()

            // These three preference changes are the same ones cleanupLocalUserData makes at
            // logout.
            SharedPrefUtils.putBoolean("hasShowPromotionPopup", false)
            SharedPrefUtils.remove("readPromotionPopupId")
            SharedPrefUtils.remove("hasAgreedTNC_2_3")

            val fm = supportFragmentManager
            val ft = fm?.beginTransaction()
            val f1 = DeviceSettingsDialog()
            f1.arguments = Bundle()
            // The dialog is shown only when a transaction could be begun, and show commits that
            // transaction; returning true consumes the long press so no normal click follows.
            ft?.let { f1.show(it, "deviceSettingsDialog") }
            true
        }
    }

    private fun showChangeLanguageDialog() {
        val doneText = resources.getString(R.string.button_confirm)
        val cancelText = resources.getString(R.string.button_cancel)

        val view = ChangeLanguageDialogView(this, null)

        // getButton only returns the buttons after show() has built them, so the real listeners
        // are attached afterwards; a listener set that way replaces the builder's auto-dismiss,
        // which is why the confirm handler calls dismiss itself.
        val dialog = MaterialAlertDialogBuilder(this)
                .setPositiveButton(doneText, null)
                .setNegativeButton(cancelText, null)
                .setView(view)
                .show()

        view.setListener(object : ChangeLanguageDialogView.ChangeLanguageDialogViewListener {
            // While a language is being picked, the view passes Resources for that language so the
            // dialog's buttons preview it; updateLocaleTextView instead reads from the activity's
            // own resources.
            override fun onLanguageChanged(language: String, res: Resources) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).text = res.getString(R.string.button_confirm)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text = res.getString(R.string.button_cancel)
                updateLocaleTextView()
            }
        })

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The selected position indexes the same suffix array that fetchUserInfo uses, so the
            // view's option order must match this array or an index past its end throws.
            val language_url_sufix = resources.getStringArray(R.array.language_url_sufix).asList()
            UserController.instance.language = language_url_sufix[view.getSelectedLanguagePosition()]
            // If the stored language reads back as null, Locale.ENGLISH.toString() supplies "en".
            val language = UserController.instance.language ?: Locale.ENGLISH.toString()

            updateAppLanguage(language)
            Mixpanel.instance.changedLanguage(language)
            dialog.dismiss()
        }
    }

    /**
     * Reports the new locale and sends it to the server; every callback path, failure and any
     * status code alike, ends in changeLanguage, so the relaunch never depends on the server
     * accepting the change.
     */
    private fun updateAppLanguage(languageCode: String) {
        Mixpanel.instance.updateUserLocale(languageCode)

        ApiController.instance.updateCurrentUserAccount(languageCode, object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgress()
                changeLanguage()
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                hideProgress()

                when (response.code()) {
                    400, 404, 409 -> {
                        changeLanguage()
                    }
                    else -> changeLanguage()
                }
            }
        })
    }

    private fun changeLanguage() {
        // getLaunchIntentForPackage returns the app's main launcher intent, and the !! throws if
        // the package has none; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
        // instance of that activity in the task.
        val intent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Only the toolbar title and two labels are refreshed here; other text on the screen keeps the
     * old language until the relaunch.
     */
    internal fun updateLocaleTextView() {
        findViewById<MaterialToolbar>(R.id.toolbar).title = resources.getString(R.string.my_profile_settings)
        findViewById<RegularTextView>(R.id.settingsEmailTitleTextView).text = resources.getString(R.string.settings_email)
        findViewById<RegularTextView>(R.id.settingsChangePasswordTextView).text = resources.getString(R.string.settings_change_password)
    }

    private fun showChangePasswordDialog() {
        val doneText = resources.getString(R.string.button_confirm)
        val cancelText = resources.getString(R.string.button_cancel)

        val view = ChangePasswordDialogView(this, null)

        val dialog = MaterialAlertDialogBuilder(this)
                .setPositiveButton(doneText, null)
                .setNegativeButton(cancelText, null)
                .setView(view)
                .show()

        // The view reports after each edit whether its input can be submitted, and the confirm
        // button's enabled state follows that flag.
        view.setListener(object : ChangePasswordDialogView.ChangePasswordDialogViewListener {
            override fun onTextChanged(canSubmit: Boolean) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = canSubmit
            }
        })

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            view.changePassword(object : ApiCallback<String> {
                // On success the password dialog closes only once the user confirms the message
                // through ok(); cancel() does nothing, which leaves the password dialog open.
                override fun success(response: String?) {
                    val message = resources.getString(R.string.change_password_success)
                    showAlertMessage(message, object : GenericDialogListener {
                        override fun ok() {
                            Mixpanel.instance.changedPassword()
                            dialog.dismiss()
                        }

                        override fun cancel() {}
                    })
                }

                override fun failure(apiError: ApiError?) {
                    Log.d(localClassName, "onResponse: $apiError")

                    // A null ApiError shows no message and is only logged.
                    apiError?.let {
                        showAlertMessage(it.getErrorMessage(this@SettingsActivity))
                    }
                }
            })
        }
        // Confirm starts disabled after its listener is set, so nothing can be submitted until the
        // view first reports valid input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
    }

    /**
     * The overloads all lead to the three-argument version, with a missing title passed as an
     * empty string and a missing listener as null.
     */
    internal fun showAlertMessage(message: String) {
        showAlertMessage("", message)
    }

    private fun showAlertMessage(title: String, message: String) {
        showAlertMessage(title, message, null)
    }

    private fun showAlertMessage(message: String, genericDialogListener: GenericDialogListener?) {
        showAlertMessage("", message, genericDialogListener)
    }

    /**
     * Each call builds a new GenericDialog that reads "title" and "message" from its arguments and
     * is shown with this activity's class name as tag, so repeated calls stack separate dialogs.
     */
    private fun showAlertMessage(title: String, message: String, genericDialogListener: GenericDialogListener?) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)

        val dialog = GenericDialog()
        dialog.arguments = bundle

        dialog.setCallback(genericDialogListener)
        val fm = supportFragmentManager
        dialog.show(fm, localClassName)
    }

    /**
     * The progress indicator is shown before the revoke request and hidden in both callbacks, and
     * local cleanup runs whether or not the server revoked the token.
     */
    private fun logout() {
        showProgress(true)
        Mixpanel.instance.logout()

        ApiController.instance.revokeToken(object : ApiCallback<String> {
            override fun success(response: String?) {
                showProgress(false)

                cleanupLocalUserData()
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)

                cleanupLocalUserData()
            }
        })
    }

    /**
     * Clears cookies and the user session first, then the cached database tables, then resets the
     * popup and agreement flags to the same state as the version label's long-press action.
     */
    private fun cleanupLocalUserData() {
        AppUtils.clearCookies(this)
        UserController.instance.logout()
        SharedPrefUtils.remove("return_url")
        SharedPrefUtils.remove("first_time")

        TecDatabase.instance.deleteAllResources()
        TecDatabase.instance.deleteAllCentres()
        TecDatabase.instance.deleteAllBuildings()
        TecDatabase.instance.deleteAllCities()
        TecDatabase.instance.deleteAllCountries()
        SharedPrefUtils.remove("hasShowQRAuthenticatorPopup")

        SharedPrefUtils.putBoolean("hasShowPromotionPopup", false)
        SharedPrefUtils.remove("readPromotionPopupId")
        SharedPrefUtils.remove("hasAgreedTNC_2_3")

        startActivity(Intent(this, LoginActivity::class.java))
        // finishAffinity closes this activity and every activity below it in the task, so back
        // from LoginActivity cannot return to a screen from the old session.
        finishAffinity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A profile-switch result is reported with whether it returned RESULT_OK, and this
        // activity then sets RESULT_OK for its own caller whatever the switch result was.
        if (requestCode == MainActivity.SWITCH_PROFILE_REQUEST) {
            Mixpanel.instance.switchedProfile(resultCode == Activity.RESULT_OK)
            setResult(Activity.RESULT_OK)
        }
    }
}
