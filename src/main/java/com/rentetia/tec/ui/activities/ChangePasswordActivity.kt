/*
 * Lets the user change their password: the button handler checks that the confirm field matches
 * the new password and that the new one meets the complexity rules, and only then sends old and
 * new passwords through ApiController. Whatever the server answers, a GenericDialog shows a
 * message and reports back to this activity as its listener. The shared success flag is set in the
 * callback before the dialog appears, and it decides whether OK closes the screen. A failed local
 * check sets an error on the field and moves focus there instead of calling the server.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.dialog.GenericDialog
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.regex.Pattern

class ChangePasswordActivity: BaseActivity(), GenericDialogListener {
    /**
     * Read in ok(); true only after a successful update, so OK on an error dialog leaves the form
     * open for another try.
     */
    var success: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initView()
    }

    private fun initView() {
        setSupportActionBar(change_password_toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Both fields are read at click time, so each tap validates what is typed at that moment.
        change_password_change.setOnClickListener { changePassword(change_password_current.text.toString(), change_password_new.text.toString()) }
    }

    private fun changePassword(oldPassword: String, newPassword: String) {
        val passwordStr = change_password_new.text.toString()
        var focusView: View? = null
        // The confirm check runs first, so a mismatch shows only the confirm error even when the
        // new password is also too weak.
        if (!isPasswordEqualToConfirmPassword(passwordStr)) {
            change_password_confirm.error = getString(R.string.register_password_not_match_error)
            focusView = change_password_confirm
        } else if (!isPasswordValid(newPassword)) {
            change_password_new.error = getString(R.string.change_password_length_error)
            focusView = change_password_new
            focusView?.requestFocus()
        } else {
            // Reached only when both local checks pass; the current password is checked by the
            // server, not here.
            ApiController.getInstance().updateCurrentUserPassword(oldPassword, newPassword, object : ApiCallback<String> {
                override fun success(response: String?) {
                    success = true
                    val message = getString(R.string.change_password_success)

                    val args = Bundle()
                    args.putSerializable("message", message)
                    val genericDialog = GenericDialog()
                    genericDialog.arguments = args
                    genericDialog.setCallback(this@ChangePasswordActivity)
                    genericDialog.show(supportFragmentManager, "changePassword")
                }

                override fun failure(apiError: ApiError?) {
                    Log.d(localClassName, "onResponse: $apiError")
                    // A null error is only logged: no dialog appears and success keeps its
                    // previous value.
                    if (apiError != null) {
                        success = false
                        val message = apiError.getErrorMessage(this@ChangePasswordActivity)

                        val args = Bundle()
                        args.putSerializable("message", message)
                        val genericDialog = GenericDialog()
                        genericDialog.arguments = args
                        genericDialog.setCallback(this@ChangePasswordActivity)
                        genericDialog.show(supportFragmentManager, "changePassword")
                    }
                }
            })
        }
        // focusView stays null when the request was sent, so focus moves only after a validation
        // failure.
        if (focusView != null) {
            focusView!!.requestFocus()
        }
    }

    /**
     * Compares text content; two empty fields count as equal, and the complexity check then
     * rejects the empty password.
     */
    private fun isPasswordEqualToConfirmPassword(passwordStr: String) =
            TextUtils.equals(change_password_confirm.text, passwordStr)

    /**
     * Each pattern must match the whole string, and the leading and trailing .* let the required
     * character sit anywhere. For example, "Abcdefg1" passes, "abcdefg1" fails for lacking an
     * upper-case letter, and a 17-character mixed password fails the 8 to 16 length rule.
     */
    fun isPasswordValid(password: String): Boolean {
        val lowerCaseAlphabet = Pattern.compile(".*[a-z].*")
        if (!lowerCaseAlphabet.matcher(password).matches()) {
            return false
        }
        val upperCaseAlphabet = Pattern.compile(".*[A-Z].*")
        if (!upperCaseAlphabet.matcher(password).matches()) {
            return false
        }
        val nums = Pattern.compile(".*[0-9].*")
        if (!nums.matcher(password).matches()) {
            return false
        }
        val length = Pattern.compile("^.{8,}$")
        if (!length.matcher(password).matches()) {
            return false
        }
        val length16 = Pattern.compile("^.{8,16}$")
        if (!length16.matcher(password).matches()) {
            return false
        }
        return length16.matcher(password).matches()
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        item.itemId == android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Called by GenericDialog when OK is pressed.
     */
    override fun ok() {
        if (success) {
            finish()
        }
    }

    override fun cancel() {

    }
}
