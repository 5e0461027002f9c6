/*
 * Lets a signed-in user delete their account after giving a reason and re-entering their password,
 * and lets them ask for a password reset from the same screen. initView wires one shared text
 * watcher to both inputs, so every edit re-runs updateSaveButtonStatus, which enables the delete
 * button only when both fields hold text. Tapping delete opens a confirmation dialog whose
 * positive button sends the reason and password through ApiController.deleteUser. On success,
 * local session data is cleared and a success dialog that cannot be cancelled leads to the login
 * screen; on failure, an error prompt is shown.
 */
package com.rentetia.tec.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.SharedPrefUtils

class DeleteAccountActivity : BaseActivity() {

    private lateinit var deleteAccountReasonTv: EditProfileTextInputView
    private lateinit var deleteAccountReasonTitleTextView: TextView
    private lateinit var deleteAccountPasswordInputView: TextInputLayout
    private lateinit var deleteAccountButton: CustomButton
    private lateinit var forgotPasswordButton: CustomButton

    /**
     * One watcher instance is attached to both the reason field and the password field, so an edit
     * in either one re-evaluates the delete button.
     */
    protected var textChangeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSaveButtonStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)
        initView()
    }

    private fun initView() {
        val infoToolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        val title = resources.getString(R.string.settings_delete_account)
        initToolbar(infoToolbar, title)
        deleteAccountReasonTv = findViewById(R.id.deleteAccountReasonInputView)
        deleteAccountReasonTitleTextView = findViewById(R.id.deleteAccountPasswordTitleTextView)
        deleteAccountPasswordInputView = findViewById(R.id.deleteAccountPasswordInputView)
        deleteAccountButton = findViewById(R.id.confirmDeleteAccountButton)
        forgotPasswordButton = findViewById(com.tec.tec.R.id.button_forgot_password)

        // The click only opens the confirmation dialog; the deletion request is sent from that
        // dialog's positive button.
        deleteAccountButton.setOnClickListener { showDeleteAccountConfirmDialog() }
        deleteAccountReasonTv.setEditable(true)
                .setTitleValue(
                        R.string.delete_account_reason,
                        "", 4, 255, true
                )
        deleteAccountReasonTv.setHint(R.string.share_your_feedback_feedback_hint)
        deleteAccountReasonTv.addTextWatcher(textChangeWatcher)

        var reTypePasswordText = resources.getString(R.string.delete_account_reenter_password)
        // The asterisk marks the password as compulsory, matching the check in
        // updateSaveButtonStatus.
        reTypePasswordText += "*"
        deleteAccountReasonTitleTextView.text = reTypePasswordText
        deleteAccountPasswordInputView.editText?.addTextChangedListener(textChangeWatcher)
        forgotPasswordButton.setSafeOnClickListener {
            Mixpanel.getInstance().clickForgotPasswordWhenDeleteAccount()
            // With no logged-in user or no email, an empty string is sent and the outcome is left
            // to the API's failure path.
            val email = UserController.getInstance().user?.email ?: ""

            ApiController.getInstance().forgotPassword(email, object : ApiCallback<String> {
                override fun success(response: String?) {
                    val title = getString(R.string.forget_password_success_title)
                    val message = getString(R.string.forget_password_success_paragraph)
                    showPrompt(title, message)
                }

                override fun failure(apiError: ApiError?) {
                    val title = resources.getString(R.string.error)
                    // Falls back to the generic connection error when no ApiError is supplied, for
                    // example a null error from the callback.
                    val errorMessage = apiError?.getErrorMessage(this@DeleteAccountActivity)
                            ?: getString(R.string.connection_error)

                    showPrompt(title, errorMessage)
                }
            })
        }
    }

    private fun showDeleteAccountConfirmDialog() {
        val title = resources.getString(R.string.settings_delete_account)
        val message = resources.getString(R.string.delete_account_confirmation)
        val confirmButton = resources.getString(R.string.booking_delete)
        val cancelButton = resources.getString(R.string.button_cancel)

        val infoView = GenericDialogView(this, title, message)
        // Both buttons are given null handlers here; the positive action is attached after show().
        val dialogBuilder = MaterialAlertDialogBuilder(this)
                .setPositiveButton(confirmButton, null)
                .setNegativeButton(cancelButton, null)
                .setView(infoView)
        val dialog = dialogBuilder.show()
        // getButton only returns the button once the dialog has been shown, so this has to follow
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.red_dark))

        // Setting the listener directly on the button replaces the dialog's default handling, so
        // the dialog stays open while the request runs and is dismissed in each callback.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val reason: String = deleteAccountReasonTv.value
            val password: String = java.lang.String.format("%s", deleteAccountPasswordInputView.editText?.text)
            Mixpanel.getInstance().confirmAccountDeletion(reason)
            ApiController.getInstance().deleteUser(reason, password, object : ApiCallback<String> {
                override fun success(response: String?) {
                    dialog.dismiss()

                    // Local data is cleared before the success dialog appears, so the session is
                    // already gone even if the user never taps OK.
                    cleanupLocalUserData()
                    showAccountDeletionSuccessfulDialog()
                }

                override fun failure(apiError: ApiError?) {
                    dialog.dismiss()
                    val title: String = resources.getString(R.string.error)
                    // An authentication failure is reported as a password mismatch, since the
                    // re-entered password is the credential sent; any other error uses the
                    // ApiError's own message or the connection error.
                    val errorMessage: String = if (apiError?.errorCode == ApiError.ERROR_CODE.AuthenticationFailure) {
                        getString(R.string.api_error_old_password_mismatch)
                    } else {
                        apiError?.getErrorMessage(this@DeleteAccountActivity) ?: getString(R.string.connection_error)
                    }
                    showPrompt(title, errorMessage)
                }
            })
        }
    }

    internal fun showAccountDeletionSuccessfulDialog() {
        val message = resources.getString(R.string.delete_account_success)
        val confirmButton = resources.getString(R.string.button_ok)

        val infoView = GenericDialogView(this, null, message)
        val dialogBuilder = MaterialAlertDialogBuilder(this)
                .setPositiveButton(confirmButton, null)
                .setCancelable(false)
                .setView(infoView)
        val dialog = dialogBuilder.show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            goToLoginScreen()
        }
    }

    internal fun cleanupLocalUserData() {
        // Cookies are cleared first, then the user is logged out, then the stored preference keys
        // are removed.
        AppUtils.clearCookies(this)

        UserController.getInstance().logout()
        SharedPrefUtils.remove("return_url")
        SharedPrefUtils.remove("first_time")
        SharedPrefUtils.remove("hasShowQRAuthenticatorPopup")
    }

    private fun goToLoginScreen() {
        val i = Intent(this, LoginActivity::class.java)
        startActivity(i)
        // finishAffinity closes this activity and the ones below it in the task, so Back cannot
        // return to screens that assumed a logged-in user.
        finishAffinity()
    }

    fun updateSaveButtonStatus() {
        // && short-circuits: when the reason is empty, the password field is not checked. For
        // example, reason "x" and an empty password give false, so the button is disabled.
        val canClick = (checkCompulsoryFieldValid(deleteAccountReasonTv)
                && checkCompulsoryFieldValid(deleteAccountPasswordInputView))

        deleteAccountButton.isEnabled = canClick
    }

    private fun checkCompulsoryFieldValid(inputField: EditProfileTextInputView): Boolean {
        // The error display is triggered on every check, before emptiness is tested.
        inputField.showCompulsoryFieldError()
        return !TextUtils.isEmpty(inputField.value)
    }

    private fun checkCompulsoryFieldValid(inputField: TextInputLayout): Boolean {
        val editText = inputField.editText
        // Only emptiness is tested here; a single space counts as filled.
        return !TextUtils.isEmpty(editText?.editableText.toString())
    }
}
