/*
 * Shows the login form, checks that the email and password fields are not empty, and on submit
 * starts a UserLoginTask that calls refreshToken to request a token through ApiController. On
 * success it updates Mixpanel, applies the user's language through LocaleManager, sets the
 * change_language preference, finishes, and relaunches the app's launch intent with the original
 * action and data plus a multiple-profile flag. On failure it turns the error into a title and
 * message and shows them in a GenericDialog. mAuthTask blocks overlapping attempts, tokenRequest
 * keeps the subscription so onDestroy can dispose it, and onResume reapplies the localized labels.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : BaseActivity(), GenericDialogListener {

    /**
     * Non-null while a login attempt is running. attemptLogin returns early while it is set, and
     * the task clears it in onPostExecute or onCancelled.
     */
    private var mAuthTask: UserLoginTask? = null

    // UI references.
    private var passwordTextView: TextInputEditText? = null

    /**
     * Subscription from the latest refreshToken call. It is kept so onDestroy can dispose it and
     * stop callbacks from reaching this activity.
     */
    private var tokenRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Set up the login form.
        val editText = (findViewById<View>(R.id.password) as TextInputLayout).editText
        // The keyboard's done action in the password field submits the form like the login button
        // does. Returning true consumes that action, and any other action returns false so the
        // editor's default handling still runs.
        editText?.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        val login_button = findViewById<CustomButton>(R.id.button_login)
        login_button.setOnClickListener({ attemptLogin() })

        // Set the bold typeface on the login button
        val tf = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
        login_button.setTypeface(tf)

        // Set click for forgot password option
        val button_forgot_password = findViewById<CustomButton>(R.id.button_forgot_password)
        button_forgot_password.setSafeOnClickListener { this.goToForgotPassword() }

        // Set click for activate account option
        val button_activate_account = findViewById<CustomButton>(R.id.button_activate_account)
        button_activate_account.setSafeOnClickListener { this.activateAccount() }
    }

    private fun goToForgotPassword() {
        // open forgot password screen
        val intent = Intent(this, ForgotPasswordActivity::class.java)
        startActivity(intent)
    }

    private fun activateAccount() {
        // open activate account screen
        val intent = Intent(this, ActivateAccountActivity::class.java)
        startActivity(intent)
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // A second tap or done press during a running attempt is ignored, so only one token
        // request starts per attempt.
        if (mAuthTask != null) {
            return
        }

        // Reset errors.
        (findViewById<View>(R.id.email) as TextInputLayout).error = null
        (findViewById<View>(R.id.password) as TextInputLayout).error = null

        // Store values at the time of the login attempt.
        val emailStr = findViewById<TextInputLayout>(R.id.email).editText?.text.toString()
        // If a layout had no edit text, the safe call yields null and toString turns it into the
        // text "null", which passes the emptiness checks below.
        val passwordStr = findViewById<TextInputLayout>(R.id.password).editText?.text.toString()

        // Both checks run before deciding, so both fields can show errors at once. When both fail,
        // focus goes to the email field because its check runs last.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password.
        if (TextUtils.isEmpty(passwordStr) || !isPasswordValid(passwordStr)) {
            (findViewById<View>(R.id.password) as TextInputLayout).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.password) as TextInputLayout
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailStr)) {
            (findViewById<View>(R.id.email) as TextInputLayout).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.email) as TextInputLayout
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true)
            // The spinner shown above is hidden again by refreshToken's success or error callback,
            // or by onCancelled.
            mAuthTask = UserLoginTask(emailStr, passwordStr)
            // AsyncTask takes varargs of Void, so a single null is passed as the only parameter.
            mAuthTask!!.execute(null as Void?)
        }
    }

    private fun isEmailValid(email: String): Boolean {
        //TODO: Replace this with your own logic
        return true
    }

    private fun isPasswordValid(password: String): Boolean {
        //TODO: Replace this with your own logic
        return true
    }


    /**
     * Subscribes to the token request and stores the Disposable. The success branch moves the user
     * into the app, and the error branch shows a dialog and leaves this screen open for another
     * try.
     */
    fun refreshToken(emailStr: String, passStr: String) {


        tokenRequest = ApiController.instance.refreshToken(emailStr, passStr)
                .subscribe(
                        { token ->

                            showProgress(false)

                            // Set mixpanel
                            Mixpanel.getInstance().setUserProfile()
                            Mixpanel.getInstance().login()

                            // This is read before finish so the value can travel as an extra on
                            // the relaunch intent.
                            val isMultipleProfile = UserController.instance.checkIfUserHasMoreThanOneClientProfile()

                            //set the language
                            val currentLanguage = UserController.instance.getLanguage()
                            // Applies the language stored for the signed-in user to the base
                            // context before the app is restarted.
                            LocaleManager.setNewLocale(this.getBaseContext(), currentLanguage)

                            // Flag the language change
                            SharedPrefUtils.putBoolean("change_language", true)

                            // finish only schedules this activity's removal, so the launch intent
                            // below can still be started from it.
                            finish()

                            // Start home activity
                            val i = this.getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(this.getBaseContext().getPackageName())
                            // getLaunchIntentForPackage can return null. In that case nothing is
                            // started, even though finish has already been called.
                            if (i != null) {
                                i.action = getIntent().action
                                i.data = getIntent().data
                                i.putExtra("EXTRA_IS_MULTIPLE_PROFILE", isMultipleProfile)
                                // CLEAR_TOP removes activities above an existing instance of the
                                // launch target in the task, instead of stacking a second copy on
                                // top.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(i)
                            }
                        },
                        { error ->

                            showProgress(false)

                            val titleError: String
                            val messageError: String

                            if (error is HttpException) {
                                val code = error.code()
                                // Codes 500 through 504 get the generic server message. For
                                // example, 503 shows api_error_500_message, while 505 or 401 falls
                                // through to parsing the response body.
                                if (code >= 500 && code < 505) {
                                    titleError = getString(R.string.error)
                                    messageError = getString(R.string.api_error_500_message)
                                } else {
                                    // The message comes from the server's error body through
                                    // ApiError. errorBody is null when the exception carries no
                                    // response.
                                    val responseBody = error.response()?.errorBody()
                                    val apiError = ApiError(responseBody)
                                    titleError = getString(R.string.error)
                                    messageError = apiError.getErrorMessage(this)
                                }
                            } else if (error is UnknownHostException) {
                                titleError = getString(R.string.error)
                                messageError = getString(R.string.connection_error)
                            } else {
                                titleError = getString(R.string.error)
                                // Any other failure shows its own message. A null message becomes
                                // the text "null".
                                messageError = error.message.toString()
                            }

                            val args = Bundle()
                            args.putString("title", titleError)
                            args.putString("message", messageError)

                            val dialog = GenericDialog()
                            dialog.arguments = args
                            // The dialog's buttons call this activity's ok and cancel, and both
                            // are empty. Closing the dialog therefore just returns to the form.
                            dialog.setCallback(this)
                            dialog.show(supportFragmentManager, "Login")
                        }
                )
    }

    /**
     * Starts MainActivity with the multiple-profile flag. finishAffinity then closes this activity
     * and those below it with the same affinity, so back does not return to login.
     */
    private fun gotoMainActivity(isMultipleProfile: Boolean){

        val goMain = Intent(this, MainActivity::class.java)
        goMain.putExtra("EXTRA_IS_MULTIPLE_PROFILE", isMultipleProfile)

        startActivity(goMain)

        this.finishAffinity()
    }

    /**
     * Forwards the action and data this activity was opened with, so whatever the incoming intent
     * carried reaches MainActivity.
     */
    private fun gotoMainActivity(){

        val goMain = Intent(this, MainActivity::class.java)
        goMain.action = this.getIntent().action
        goMain.data = this.getIntent().data

        startActivity(goMain)

        this.finishAffinity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request code 9 with RESULT_OK continues to MainActivity. Any other result code
            // for it, and any other request code, is ignored.
            9 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        gotoMainActivity()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Labels are reloaded on every resume, so a language change made on another screen shows
        // up when the user returns here.
        updateLocale()
    }

    override fun onDestroy() {
        // Disposing first stops a pending token response from calling finish, startActivity or
        // showing a dialog on a destroyed activity.
        tokenRequest?.dispose()
        super.onDestroy()
    }

    private fun updateLocale() {
        // Texts come from the application's resources rather than this activity's, so they follow
        // whatever locale those application resources hold.
        val resources = TecApplication.APP.resources

        findViewById<TextInputLayout>(R.id.email).hint = resources.getString(R.string.login_email)
        findViewById<TextInputLayout>(R.id.password).hint = resources.getString(R.string.login_password)
        (findViewById<Button>(R.id.button_forgot_password) as CustomButton).text = resources.getString(R.string.login_forgot_password)
        (findViewById<RegularTextView>(R.id.textview_activate_account_desc)).text = resources.getString(R.string.login_no_account)
        (findViewById<Button>(R.id.button_activate_account) as CustomButton).text = resources.getString(R.string.login_activate_account)
        (findViewById<Button>(R.id.button_login) as CustomButton).text = resources.getString(R.string.login_login)

    }

    override fun ok() {

    }

    override fun cancel() {

    }


    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    inner class UserLoginTask internal constructor(private val mEmail: String, private val mPassword: String) : AsyncTask<Void, Void, Boolean>() {

        /**
         * The task's only work is starting the token request through refreshToken. The Boolean it
         * returns is not read by onPostExecute.
         */
        protected override fun doInBackground(vararg params: Void): Boolean? {
            refreshToken(mEmail, mPassword)
            return false
        }

        /**
         * Clearing the reference lets attemptLogin start a new task on the next submit.
         */
        override fun onPostExecute(success: Boolean?) {
            mAuthTask = null
        }

        override fun onCancelled() {
            mAuthTask = null
            // A cancelled task hides the spinner itself, because refreshToken's callbacks may
            // never run.
            showProgress(false)
        }
    }

    companion object {

        /**
         * A dummy authentication store containing known user names and passwords.
         */
        private val DUMMY_CREDENTIALS = arrayOf("foo@example.com:hello", "bar@example.com:world")
    }
}
