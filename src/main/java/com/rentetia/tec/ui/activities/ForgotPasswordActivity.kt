/*
 * Lets a user ask for a password reset link by email. Submit checks that the email field is not
 * empty, calls ApiController.forgotPassword, and shows a GenericDialog with a success or failure
 * message. A success flag is shared between the API callback and the dialog's ok(), and it decides
 * whether confirming the dialog closes the screen. After a failure the form stays open for another
 * try.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog

class ForgotPasswordActivity : BaseActivity(), GenericDialogListener {

    /**
     * Set only by a successful request and cleared again in ok(), so the activity finishes only
     * after the success prompt is confirmed.
     */
    var succeedToResetPassword : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        updateLocaleTextView()

        // The text is read when the button is tapped, so the request uses whatever the field holds
        // at that moment.
        findViewById<CustomButton>(R.id.forgot_password_submit).setOnClickListener {
            attemptToResetPassword(findViewById<TextInputLayout>(R.id.forgot_password_email).editText?.text.toString())
        }

        findViewById<ImageButton>(R.id.forgot_password_back).setOnClickListener {
            finish()
        }
    }

    private fun attemptToResetPassword(email: String) {

        // An empty field gets focus and a required-field error, and the method returns before any
        // request is sent.
        if (TextUtils.isEmpty(findViewById<TextInputLayout>(R.id.forgot_password_email).editText?.text.toString())) {
            findViewById<TextInputLayout>(R.id.forgot_password_email).requestFocus()
            findViewById<TextInputLayout>(R.id.forgot_password_email).error = getString(R.string.error_field_required)
            return
        }

        ApiController.instance.forgotPassword(email, object : ApiCallback<String> {
            override fun success(response: String?) {
                succeedToResetPassword = true

                val title = getString(R.string.forget_password_success_title)
                val paragraph = getString(R.string.forget_password_success_paragraph)
                showPrompt(title, paragraph)
            }

            // A failure leaves succeedToResetPassword false, so confirming this prompt keeps the
            // form open.
            override fun failure(apiError: ApiError?) {
                val title = getString(R.string.forget_password_success_title)
                val paragraph = getString(R.string.forget_password_failure_paragraph)
                showPrompt(title, paragraph)
            }
        })
    }

    /**
     * Sets the header, description, email hint and button label from the application's resources
     * when the screen is created.
     */
    private fun updateLocaleTextView() {
        val resource = TecApplication.APP.resources
        findViewById<HeaderTextView>(R.id.forgot_password_header_textview).text = resource.getString(R.string.login_forgot_password)
        findViewById<RegularTextView>(R.id.forgot_password_desc_textview).text = resource.getString(R.string.login_enter_email_to_receive_link_to_reset_password)
        findViewById<TextInputLayout>(R.id.forgot_password_email).hint = resource.getString(R.string.login_email)
        findViewById<CustomButton>(R.id.forgot_password_submit).text = resource.getString(R.string.login_submit)
    }

    /**
     * Passes the title and message in the dialog's arguments under the keys "title" and "message",
     * and registers this activity as its GenericDialogListener. The local class name serves as the
     * fragment tag.
     */
    override fun showPrompt(title: String, message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)
        val genericPopup = GenericDialog()
        genericPopup.arguments = bundle
        genericPopup.setCallback(this)
        genericPopup.show(supportFragmentManager, localClassName)
    }

    override fun ok() {
        if(succeedToResetPassword){
            succeedToResetPassword = false
            finish()
        }
    }

    /**
     * Does nothing, so a cancel leaves the screen open whatever the success flag holds.
     */
    override fun cancel() {

    }
}
