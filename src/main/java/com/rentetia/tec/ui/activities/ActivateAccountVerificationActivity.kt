/*
 * Takes the e-mailed verification code and creates the account through ApiController.createUser,
 * using the email, password and language from the Intent extras. Both server calls show progress
 * first, hide it in each callback branch and then report through showPrompt. isAccountCreated
 * links the success callback to ok(). It is set before the success prompt appears, and ok() reads
 * and clears it to close the flow and return to LoginActivity.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError

/**
 * Second step of the account activation. ActivateAccountActivity has asked the server to mail a
 * verification code (verifyEmailAddress) and passes the form here; this screen takes the code and
 * creates the user with it (ApiController.createUser). Once the account exists the user is sent
 * back to the login screen.
 */
class ActivateAccountVerificationActivity : BaseActivity() {

    /**
     * The same extra keys ActivateAccountActivity writes. SELECTED_LANGUAGE carries the language
     * code from language_url_sufix (for example "en" or "zh-Hans"), which createUser sends as
     * languageCode.
     */
    private val EMAIL_INPUT = "email_input"
    private val PASSWORD_INPUT = "password_input"
    private val CONFIRM_PASSWORD_INPUT = "confirm_password_input"
    private val SELECTED_LANGUAGE = "selected_language"

    private var email: String = ""
    private var password: String = ""
    private var language: String = ""

    /**
     * Set once createUser succeeds; ok() then leaves for the login screen.
     */
    private var isAccountCreated = false

    private lateinit var codeInput: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_account_verification)

        // Without extras, or for a missing key, the fields stay empty strings rather than null.
        intent.extras?.let {
            email = it.getString(EMAIL_INPUT) ?: ""
            password = it.getString(PASSWORD_INPUT) ?: ""
            language = it.getString(SELECTED_LANGUAGE) ?: ""
        }

        codeInput = findViewById(R.id.activate_verification_code)
        // The mail address fills the description string's placeholder.
        findViewById<TextView>(R.id.activate_verification_desc).text =
            getString(R.string.activate_account_verification_desc, email)

        findViewById<ImageButton>(R.id.activate_verification_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.activate_verification_submit).setOnClickListener {
            attemptToCreateUser()
        }
        findViewById<TextView>(R.id.activate_verification_resend).setOnClickListener {
            resendVerificationCode()
        }
    }

    private fun attemptToCreateUser() {
        codeInput.error = null
        // Leading and trailing spaces are trimmed, so a code of only spaces counts as empty.
        val verificationCode = codeInput.editText?.text.toString().trim()
        if (TextUtils.isEmpty(verificationCode)) {
            codeInput.error = getString(R.string.error_field_required)
            // Nothing is sent while the field is empty; the error stays shown until the next
            // attempt clears it at the top of this method.
            codeInput.requestFocus()
            return
        }

        showProgress(true)
        ApiController.getInstance().createUser(email, language, password, verificationCode, object : ApiCallback<String?> {
            override fun success(response: String?) {
                showProgress(false)
                // Set before showPrompt, so the flag is already true when the prompt's OK reaches
                // ok().
                isAccountCreated = true
                showPrompt(getString(R.string.activate_account_verification_success_title),
                    getString(R.string.activate_account_verification_success_message))
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)
                // A null error shows the error title with an empty message.
                showPrompt(getString(R.string.error), apiError?.getErrorMessage(this@ActivateAccountVerificationActivity) ?: "")
            }
        })
    }

    private fun resendVerificationCode() {
        showProgress(true)
        // Resending uses the same verifyEmailAddress call as the first step; success shows an
        // untitled prompt naming the address.
        ApiController.getInstance().verifyEmailAddress(email, object : ApiCallback<String?> {
            override fun success(response: String?) {
                showProgress(false)
                showPrompt("", getString(R.string.activate_account_verification_code_sent, email))
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)
                showPrompt(getString(R.string.error), apiError?.getErrorMessage(this@ActivateAccountVerificationActivity) ?: "")
            }
        })
    }

    override fun ok() {
        super.ok()
        // After a successful activation the whole activation flow is closed and the login screen,
        // which started it, comes back on top.
        if (isAccountCreated) {
            // Cleared first so a later prompt's OK cannot navigate a second time.
            isAccountCreated = false
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TOP removes every activity above an existing LoginActivity, and SINGLE_TOP
            // reuses that instance instead of creating a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }
}
