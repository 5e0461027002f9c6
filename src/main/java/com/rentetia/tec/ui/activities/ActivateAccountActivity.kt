/*
 * Collects an email, a password with confirmation, terms acceptance and a language choice, then
 * validates them locally before asking ApiController to verify the email. On success it opens
 * ActivateAccountVerificationActivity, passing the entered values under the same extra keys that
 * onCreate reads to prefill the form. Each password edit re-runs isPasswordValid, which recolors
 * the four rule check icons through updatePasswordRuleStatus. Choosing a language updates
 * LocaleManager and UserController and then re-sets every visible text. The mAuthTask field blocks
 * a second submission from the moment the task is created until it finishes or is cancelled.
 */
package com.rentetia.tec.ui.activities

import android.Manifest
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.LocaleManager

import kotlinx.android.synthetic.main.activity_activate_account.*

import java.util.regex.Pattern

/**
 * A screen for activating an account with email/password.
 */
class ActivateAccountActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor>, GenericDialogListener {

    /**
     * Keep track of the running activation task so it is not started twice.
     */
    private var mAuthTask: UserLoginTask? = null
    /**
     * The same keys are read from incoming extras in onCreate and written to the outgoing intent
     * in verifyEmail.
     */
    private val EMAIL_INPUT = "email_input"
    private val PASSWORD_INPUT = "password_input"
    private val CONFIRM_PASSWORD_INPUT = "confirm_password_input"
    private val SELECTED_LANGUAGE = "selected_language"

    /**
     * These start from intent extras. The password field is also overwritten on every edit, and it
     * is the value that updatePasswordRuleStatus tests.
     */
    private var email: String? = null
    private var password: String? = null
    private var confirmPassword: String? = null
    private var userSelect = false
    private var language: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_account)

        updateLocaleTextView()
        val backBtn = findViewById<ImageButton>(R.id.back_button)
        backBtn.setOnClickListener { _ ->
            onBackPressed()
        }

        // Set up the login form.
        activate_account_password.editText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                // IME_NULL is the action id reported for an Enter key press, so both the
                // keyboard's Done action and Enter submit the form.
                attemptToActivateAcc()
                return@OnEditorActionListener true
            }
            false
        })

        // Read arguments from view intent
        var currentIndex = UserController.getCurrentUserLanguagePosition(getLocaleCode(), this);
        val extras = intent.extras
        if (extras != null) {
            currentIndex = extras.getInt(SELECTED_LANGUAGE);
            email = extras.getString(EMAIL_INPUT, "")
            password = extras.getString(PASSWORD_INPUT, "")
            confirmPassword = extras.getString(CONFIRM_PASSWORD_INPUT, "")
        }
        // Without extras these values are null, which leaves the fields empty.
        activate_account_email.editText?.setText(email)
        activate_account_password.editText?.setText(password)
        activate_account_confirm_password.editText?.setText(confirmPassword)

        // Change color of check icons
        password_rule_one_check_icon.setColorFilter(password_rule_one.currentTextColor)
        // All four icons start with the first rule's text color as their tint.
        // updatePasswordRuleStatus recolors them once the password has text.
        password_rule_two_check_icon.setColorFilter(password_rule_one.currentTextColor)
        password_rule_three_check_icon.setColorFilter(password_rule_one.currentTextColor)
        password_rule_four_check_icon.setColorFilter(password_rule_one.currentTextColor)

        activate_account_button_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                attemptToActivateAcc()
            }
        })
        // Typeface.createFromAsset throws if the font asset is missing, so this path must exist
        // under assets.
        var robotoFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Heavy.otf")
        activate_account_button_next.setTypeface(robotoFont)

        activate_account_password.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Not interested in callback
            } // beforeTextChanged

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Not interested in callback
            }
            override fun afterTextChanged(s: Editable) {
                password = s.toString()
                // Only the side effect of recoloring the rule icons is wanted here. The Boolean
                // result is ignored, and the field is set first because updatePasswordRuleStatus
                // reads the field.
                isPasswordValid(s.toString())
            } // afterTextChanged
        })

        // language dropdown
        val adapter = ArrayAdapter<String>(
            this,
            getAdapterItemLayout(),
            resources.getStringArray(R.array.language_options)
        )
        val languageDropdown = findViewById<View>(R.id.outlined_exposed_dropdown) as AutoCompleteTextView
        languageDropdown.setAdapter(adapter)
        // Passing false as the filter argument shows the item without filtering or opening the
        // dropdown list.
        languageDropdown.setText(adapter.getItem(currentIndex), false)

        // The dropdown position is used directly as an index into language_url_sufix in
        // changeLanguage, so language_options and that array must list languages in the same
        // order.
        languageDropdown.setOnItemClickListener(OnItemClickListener { _, _, position, _ ->
            changeLanguage(position)
        })

        activate_account_terms_and_conditions_checkbox.setOnCheckedChangeListener{ _, isChecked ->
            if (isChecked){
                // Checking the box clears a previous error. Unchecking it sets no error, since
                // attemptToActivateAcc does that on submit.
                activate_account_terms_and_conditions_checkbox.error = null
            }
        }
        updateTncCheckBoxText()
    }

    private fun updateTncCheckBoxText(){
        val app = TecApplication.APP
        val tncLinkText = app.getResources().getString(R.string.login_agree_tnc_cliclable_text)
        val tncText = app.getResources().getString(R.string.login_agree_tnc, tncLinkText)
        val ss = SpannableString(tncText)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                //onclick of the web
                val infoActivity =
                    Intent(this@ActivateAccountActivity, InfoActivity::class.java);
                // InfoActivity receives a localized title and a relative url path rather than a
                // full address.
                infoActivity.putExtra(
                    "title", app.getResources().getString(R.string.settings_terms_n_conditions)
                );
                infoActivity.putExtra(
                    "url", "mytec-terms-and-conditions/"
                );
                startActivityForResult(infoActivity, MainActivity.INFO_REQUEST)
            }

            // Draws the link part in main_blue with an underline, separate from the rest of the
            // label.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.main_blue) //set text color
                ds.isUnderlineText = true // set to false to remove underline
            }
        }
        var splitTerms = app.getResources().getString(R.string.login_agree_tnc)
            .split("%s")
        if (splitTerms != null){
            var start = splitTerms.get(0).length
            ss.setSpan(clickableSpan, start, start + tncLinkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        activate_account_terms_and_conditions_checkbox.setText(ss)
        // Without LinkMovementMethod the ClickableSpan would not receive taps inside the checkbox
        // text.
        activate_account_terms_and_conditions_checkbox.setMovementMethod(LinkMovementMethod.getInstance())
    }


    /**
     * Looks up the url suffix for the user's language position and turns the Chinese script tags
     * into region codes. "zh-Hans" becomes "CN", "zh-Hant" becomes "TW", and any other suffix is
     * returned unchanged.
     */
    private fun getLanguageCode() : String{
        // For InfoActivity Get current Language
        val suffixUrls: Array<String> = resources.getStringArray(R.array.language_url_sufix)
        var language = suffixUrls[UserController.getCurrentUserLanguagePosition(this)]
        Log.d(this.javaClass.getName(), "InfoActivity url: $language")
        if ("zh-Hans" == language) {
            language = "CN"
        }else if ("zh-Hant" == language){
            language = "TW"
        }
        return language;
    }

    /**
     * Translates LocaleManager's underscore codes for Chinese into script tags, so "zh_CN" becomes
     * "zh-Hans" and "zh_TW" becomes "zh-Hant". Other codes pass through unchanged, and a null
     * language yields an empty string.
     */
    private fun getLocaleCode() : String{
        var lang = LocaleManager.language

        if (lang.equals("zh_CN")){
            lang = "zh-Hans"
        } else if (lang.equals("zh_TW")){
            lang = "zh-Hant"
        }
        return lang ?: ""
    }

    private fun changeLanguage(languageSelected: Int){
        // Applies the locale first, so the strings re-read by updateLocaleTextView come from the
        // newly selected language.
        LocaleManager.updateLanguageConf(applicationContext, languageSelected)
        val suffixUrls: Array<String> =
            resources.getStringArray(R.array.language_url_sufix)
        val apiCodeValues: List<String> =
            suffixUrls.asList()

        // For example, selecting position 1 sends suffixUrls[1] to UserController.
        UserController.getInstance().setLanguage(apiCodeValues[languageSelected])
        updateLocaleTextView()
    }

    /**
     * Strings come from TecApplication.APP's resources rather than this activity's. The method
     * runs in onCreate and after every language change, and ends by rebuilding the terms label.
     */
    private fun updateLocaleTextView(){
        val app = TecApplication.APP
        val res = app.getResources()

        activate_account_header.setText(res.getString(R.string.login_activate_account))
        outlined_exposed_dropdown_layout.setHint(res.getString(R.string.login_choose_language))
        activate_account_email.setHint(res.getString(R.string.login_email))
        activate_account_password.setHint(res.getString(R.string.login_password))
        activate_account_confirm_password.setHint(res.getString(R.string.login_confirm_password))
        activate_account_password_rule.setText(res.getString(R.string.login_password_rules))
        activate_account_button_next.setText(res.getString(R.string.login_next))

        password_rule_one.setText(res.getString(R.string.login_password_rule_one))
        password_rule_two.setText(res.getString(R.string.login_password_rule_two))
        password_rule_three.setText(res.getString(R.string.login_password_rule_three))
        password_rule_four.setText(res.getString(R.string.login_password_rule_four))
        updateTncCheckBoxText()
    }

    /**
     * The contacts loader with id 0 starts only when permission is already granted. Otherwise
     * mayRequestContacts may prompt, and the retry arrives through onRequestPermissionsResult.
     */
    private fun populateAutoComplete() {
        if (!mayRequestContacts()) {
            return
        }

        loaderManager.initLoader(0, null, this)
    }

    private fun mayRequestContacts(): Boolean {
        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // When a rationale should be shown, nothing is requested and the method still returns
        // false, so the loader does not start.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_READ_CONTACTS)
        }

        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // The method acts only when exactly one result came back and it is a grant.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete()
            }
        }
    }

    /**
     * Attempts to activate the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual attempt is made.
     */
    private fun attemptToActivateAcc() {
        // While a task reference is held, further taps and IME actions are ignored. onPostExecute
        // or onCancelled clears it.
        if (mAuthTask != null) {
            return
        }

        // Reset errors.
        activate_account_email.error = null
        activate_account_password.error = null
        activate_account_terms_and_conditions_checkbox.error = null

        // Store values at the time of the login attempt.
        val email = activate_account_email.editText?.text.toString()
        val password = activate_account_password.editText?.text.toString()

        // The checks run in the order password, email, terms, and each failure overwrites
        // focusView. Focus therefore lands on the last failing field in that order: an invalid
        // password plus an unchecked box focuses the checkbox.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && isPasswordValid(password)) {
            if (!isPasswordEqualToConfirmPassword(password)) {
                activate_account_confirm_password.error = getString(R.string.register_password_not_match_error)
                focusView = activate_account_confirm_password
                cancel = true
            }

        } else {
            activate_account_password.error = getString(R.string.error_invalid_password)
            focusView = activate_account_password
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            activate_account_email.error = getString(R.string.error_field_required)
            focusView = activate_account_email
            cancel = true
        } else if (!isEmailValid(email)) {
            activate_account_email.error = getString(R.string.error_invalid_email)
            focusView = activate_account_email
            cancel = true
        }

        if (!activate_account_terms_and_conditions_checkbox.isChecked){
            activate_account_terms_and_conditions_checkbox.error = getString(R.string.error_field_required)
            focusView = activate_account_terms_and_conditions_checkbox
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt activation and focus the
            // last form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the activation attempt.
            showProgress(true)
            // The field is set before execute, so the early return above blocks any further
            // submission.
            mAuthTask = UserLoginTask(email, password)
            mAuthTask!!.execute(null as Void?)
        }
    }

    private fun isPasswordEqualToConfirmPassword(password: String): Boolean {
        val confirmPassword = activate_account_confirm_password.editText?.text
        // TextUtils.equals compares the Editable's characters with the String. A null confirmation
        // text never equals the non-null password.
        return TextUtils.equals(confirmPassword, password)
    }

    private fun isEmailValid(email: String): Boolean {
        // matches() requires the whole input to fit. "a@b" passes, while "a@b@c", "@b" and "a@"
        // fail.
        val pattern = Pattern.compile("^([^@]+)@([^@]+)")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        // Queries the device owner's profile contact for rows whose MIME type is email, with
        // primary addresses sorted first.
        return CursorLoader(
            this,
            // Retrieve data rows for the device user's 'profile' contact.
            Uri.withAppendedPath(
                ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY
            ), ProfileQuery.PROJECTION,

            // Select only email addresses.
            ContactsContract.Contacts.Data.MIMETYPE + " = ?", arrayOf(
                ContactsContract.CommonDataKinds.Email
                    .CONTENT_ITEM_TYPE
            ),

            // Show primary email addresses first. Note that there won't be
            // a primary email address if the user hasn't specified one.
            ContactsContract.Contacts.Data.IS_PRIMARY + " DESC"
        )
    }

    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor) {
        val emails = ArrayList<String>()
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            emails.add(cursor.getString(ProfileQuery.ADDRESS))
            cursor.moveToNext()
        }

    }

    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

    }


    /**
     * Hands the email to ApiController with a callback. Both outcomes hide the progress spinner.
     * Success forwards the form to ActivateAccountVerificationActivity, and failure shows a
     * GenericDialog.
     */
    fun verifyEmail(email: String, password: String) {
        ApiController.getInstance().verifyEmailAddress(
            email,
            object : ApiCallback<String?> {
            override fun success(response: String?) {
                showProgress(false)
                val registerIntent = Intent(this@ActivateAccountActivity, ActivateAccountVerificationActivity::class.java)
                val suffixUrls: Array<String> = resources.getStringArray(R.array.language_url_sufix)
                // The language is recomputed from the current locale at success time, so the
                // forwarded value is a url suffix string such as suffixUrls[1] for index 1.
                language = suffixUrls[UserController.getCurrentUserLanguagePosition(getLocaleCode(), this@ActivateAccountActivity)]

                // Add information to be passed to the verification activity
                registerIntent.putExtra(SELECTED_LANGUAGE, language)
                registerIntent.putExtra(EMAIL_INPUT, email)
                registerIntent.putExtra(PASSWORD_INPUT, password)
                registerIntent.putExtra(CONFIRM_PASSWORD_INPUT, confirmPassword)
                startActivity(registerIntent)
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)
                val title = resources.getString(R.string.error)

                var message = ""
                // UnauthorizedAccess and NonEligibleToRegistration share one fixed message. Every
                // other code, including a null apiError, uses the error's own message or an empty
                // string.
                message = when(apiError?.errorCode) {
                    ApiError.ERROR_CODE.UnauthorizedAccess,
                    ApiError.ERROR_CODE.NonEligibleToRegistration -> {
                        getString(R.string.api_error_activate_account_failure)
                    }

                    else ->
                        apiError?.getErrorMessage(this@ActivateAccountActivity) ?: ""
                }

                showPrompt(title, message)
            }
        })
    }

    /**
     * The title and message travel in the fragment's arguments. Registering this activity as the
     * callback routes the dialog's buttons to ok and cancel below.
     */
    override fun showPrompt(title: String, message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)

        val genericDialog = GenericDialog()
        genericDialog.setArguments(bundle)
        genericDialog.setCallback(this)

        val fm = supportFragmentManager
        genericDialog.show(fm, localClassName)
    }

    /**
     * Works in two passes. First it recolors each rule's icon via updatePasswordRuleStatus, then
     * it tests the argument against the same four patterns and returns false at the first failure.
     * For example, "abcDEF12" passes all four, while "abcdefgh1" fails the uppercase check.
     */
    fun isPasswordValid(
        password: String
    ): Boolean {
        // Check one Lower case
        val lowercase = findViewById<RegularTextView>(R.id.password_rule_one)
        var ruleTextView = lowercase
        var ruleCheckIcon = findViewById<ImageView>(R.id.password_rule_one_check_icon)
        updatePasswordRuleStatus(".*[a-z].*", ruleTextView, ruleCheckIcon)

        // Check one Upper case
        val uppercase = findViewById<RegularTextView>(R.id.password_rule_two)
        ruleTextView = uppercase
        ruleCheckIcon = findViewById<ImageView>(R.id.password_rule_two_check_icon)
        updatePasswordRuleStatus(".*[A-Z].*", ruleTextView, ruleCheckIcon)

        // Check one digit
        val onedigit = findViewById<RegularTextView>(R.id.password_rule_three)
        ruleTextView = onedigit
        ruleCheckIcon = findViewById<ImageView>(R.id.password_rule_three_check_icon)
        updatePasswordRuleStatus(".*[0-9].*", ruleTextView, ruleCheckIcon)

        // Check length
        val lengthRule = findViewById<RegularTextView>(R.id.password_rule_four)
        ruleTextView = lengthRule
        ruleCheckIcon = findViewById<ImageView>(R.id.password_rule_four_check_icon)
        // The length rule accepts 8 to 16 characters inclusive. By default "." does not match line
        // terminators, so these never count toward the length.
        updatePasswordRuleStatus("^.{8,16}$", ruleTextView, ruleCheckIcon)

        val regexLower = Pattern.compile(".*[a-z].*")
        val regexLowerMatcher = regexLower.matcher(password)
        if (!regexLowerMatcher.matches()) {
            return false
        }
        val regexUpper = Pattern.compile(".*[A-Z].*")
        val regexUpperMatcher = regexUpper.matcher(password)
        if (!regexUpperMatcher.matches()) {
            return false
        }
        val regexDigit = Pattern.compile(".*[0-9].*")
        val regexDigitMatcher = regexDigit.matcher(password)
        if (!regexDigitMatcher.matches()) {
            return false
        }
        val regexLength = Pattern.compile("^.{8,16}$")
        val regexLengthMatcher = regexLength.matcher(password)
        if (!regexLengthMatcher.matches()) {
            return false
        }
        // This line is reached only after the length matcher matched, and calling matches() again
        // re-runs the same match, so it returns true.
        return regexLengthMatcher.matches()
    }


    /**
     * Tests the password field, not an argument. An empty or null field leaves the icon unchanged
     * and returns false. matches() needs the whole string to fit, which is why the rule patterns
     * are wrapped in ".*". A match tints the icon font_green and a miss tints it warm_grey, while
     * the text is always set to warm_grey.
     */
    fun updatePasswordRuleStatus(pattern: String, textView: TextView, circleCheck: ImageView): Boolean {
        if (TextUtils.isEmpty(password)) {
            return false
        }
        val regexExpression = Pattern.compile(pattern)
        val regexExpressionMatcher = regexExpression.matcher(password)
        val isFieldMatch = regexExpressionMatcher.matches()
        val colors = if (isFieldMatch) R.color.font_green else R.color.warm_grey
        circleCheck.setColorFilter(resources.getColor(colors))
        textView.setTextColor(resources.getColor(R.color.warm_grey))
        return isFieldMatch
    }

    /**
     * Closing the dialog needs no further action on this screen, whichever button is pressed.
     */
    override fun ok() {

    }

    override fun cancel() {

    }

    /**
     * This layout is used for each row of the language dropdown.
     */
    private fun getAdapterItemLayout(): Int {
        return R.layout.cat_exposed_dropdown_popup_item
    }
    /**
     * Represents an asynchronous task that verifies the entered email
     * address for activation.
     */
    inner class UserLoginTask(
        private val mEmail: String,
        private val mPassword: String
    ) :
        AsyncTask<Void?, Void?, Boolean>() {

        /**
         * Returns false as soon as verifyEmail returns. The request's outcome is handled by
         * verifyEmail's callback, not by this result.
         */
        override fun doInBackground(vararg params: Void?): Boolean? {
            verifyEmail(mEmail, mPassword)
            return false
        }

        override fun onPostExecute(success: Boolean?) {
            // Clearing the reference lets the next attemptToActivateAcc start a new task.
            mAuthTask = null
        }

        override fun onCancelled() {
            mAuthTask = null
            // On cancellation the spinner is hidden here, because neither of verifyEmail's
            // callbacks may run.
            showProgress(false)
        }
    }

    object ProfileQuery {
        val PROJECTION = arrayOf(
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY
        )
        /**
         * ADDRESS and IS_PRIMARY are column positions within PROJECTION, so reordering PROJECTION
         * means changing them too.
         */
        val ADDRESS = 0
        val IS_PRIMARY = 1
    }

    /**
     * REQUEST_READ_CONTACTS ties the request in mayRequestContacts to the matching check in
     * onRequestPermissionsResult.
     */
    companion object {


        /**
         * Id to identity READ_CONTACTS permission request.
         */
        private const val REQUEST_READ_CONTACTS = 0

        /**
         * A dummy authentication store containing known user names and passwords.
         */
        private val DUMMY_CREDENTIALS = arrayOf(
            "foo@example.com:hello", "bar@example.com:world"
        )
    }
}
