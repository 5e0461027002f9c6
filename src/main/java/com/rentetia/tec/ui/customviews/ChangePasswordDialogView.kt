/*
 * Inflates the change-password form into this LinearLayout and drives its three inputs: old
 * password, new password and confirmation. One text watcher on all three fields re-reads every
 * value on each edit, recolors the four rule icons for the new password, and tells the listener
 * whether all fields are filled so a submit control can follow. changePassword clears old errors
 * and checks the confirmation match first, then the four rules. Only when both checks pass does it
 * hand both passwords and the caller's callback to ApiController; otherwise it puts an error on
 * the failing field and focuses it.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import java.util.regex.Pattern

class ChangePasswordDialogView: LinearLayout {
    private lateinit var oldPasswordEditTextContainer: TextInputLayout
    private lateinit var newPasswordEditTextContainer: TextInputLayout
    private lateinit var confirmNewPasswordEditTextContainer: TextInputLayout

    /**
     * Nullable, so edits made before setListener runs are dropped by the safe call rather than
     * failing.
     */
    private var changePasswordDialogViewListener: ChangePasswordDialogViewListener? = null

    interface ChangePasswordDialogViewListener {
        fun onTextChanged(canSubmit: Boolean)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        View.inflate(context, R.layout.dialog_change_password, this)

        oldPasswordEditTextContainer = findViewById(R.id.oldPasswordEditTextContainer)
        newPasswordEditTextContainer = findViewById(R.id.newPasswordEditTextContainer)
        confirmNewPasswordEditTextContainer = findViewById(R.id.confirmNewPasswordEditTextContainer)

        // One watcher is shared by all three fields, so it ignores the Editable it is given and
        // reads every field again.
        val textWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val oldPassword = oldPasswordEditTextContainer.editText?.text.toString()
                val newPassword = newPasswordEditTextContainer.editText?.text.toString()
                val confirmPassword = confirmNewPasswordEditTextContainer.editText?.text.toString()

                // Refreshes the rule indicators for the new password
                isPasswordValid(newPassword)

                // canSubmit only means all three fields are non-empty, so "a", "b", "" gives
                // false; rules and matching are checked later in changePassword.
                changePasswordDialogViewListener?.onTextChanged(oldPassword.isNotEmpty()
                        && newPassword.isNotEmpty() && confirmPassword.isNotEmpty())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }

        // editText is nullable, so a container with no inner edit text would simply go unwatched.
        oldPasswordEditTextContainer.editText?.addTextChangedListener(textWatcher)
        newPasswordEditTextContainer.editText?.addTextChangedListener(textWatcher)
        confirmNewPasswordEditTextContainer.editText?.addTextChangedListener(textWatcher)
    }

    fun setListener(changePasswordDialogViewListener: ChangePasswordDialogViewListener) {
        this.changePasswordDialogViewListener = changePasswordDialogViewListener
    }

    /**
     * Recolors the four indicators, then tests the argument against each rule in order and returns
     * true only if all four match. For example, "Abcdefg1" (8 chars) passes, while "abcdefg1"
     * fails the capital-letter rule.
     */
    public fun isPasswordValid(password: String): Boolean {
        val atLeastOneLowerCaseAlphaPattern = Pattern.compile(".*[a-z].*")
        val atLeastOneCapitalAlphaPattern = Pattern.compile(".*[A-Z].*")
        val atLeastOneDigitPattern = Pattern.compile(".*[0-9].*")
        val eightToSixteenCharactersPattern = Pattern.compile("^.{8,16}$")

        // toString on a Pattern gives back its source regex, which updatePasswordRuleStatus
        // compiles again. The icons follow the new-password field's text, not the password
        // argument.
        updatePasswordRuleStatus(atLeastOneLowerCaseAlphaPattern.toString(),
                findViewById(R.id.password_rule_one), findViewById(R.id.password_rule_one_check_icon))

        updatePasswordRuleStatus(atLeastOneCapitalAlphaPattern.toString(),
                findViewById(R.id.password_rule_two), findViewById(R.id.password_rule_two_check_icon))

        updatePasswordRuleStatus(atLeastOneDigitPattern.toString(),
                findViewById(R.id.password_rule_three), findViewById(R.id.password_rule_three_check_icon))

        updatePasswordRuleStatus(eightToSixteenCharactersPattern.toString(),
                findViewById(R.id.password_rule_four), findViewById(R.id.password_rule_four_check_icon))

        if (!atLeastOneLowerCaseAlphaPattern.matcher(password).matches()) {
            return false
        }
        if (!atLeastOneCapitalAlphaPattern.matcher(password).matches()) {
            return false
        }
        if (!atLeastOneDigitPattern.matcher(password).matches()) {
            return false
        }
        if (!eightToSixteenCharactersPattern.matcher(password).matches()) {
            return false
        }
        return atLeastOneLowerCaseAlphaPattern.matcher(password).matches() &&
                atLeastOneCapitalAlphaPattern.matcher(password).matches() &&
                atLeastOneDigitPattern.matcher(password).matches() &&
                eightToSixteenCharactersPattern.matcher(password).matches()
    }

    /**
     * Returns false without touching any colors when the new-password field is empty, so the icons
     * keep their last color. Otherwise the icon turns green on a match or warm grey on a miss, and
     * the rule text is set to warm grey in both cases.
     */
    fun updatePasswordRuleStatus(pattern: String, textView: TextView, circleCheck: ImageView): Boolean {
        val passwordStr = newPasswordEditTextContainer.editText?.text.toString()
        if (TextUtils.isEmpty(passwordStr)) {
            return false
        }
        val rulePattern = Pattern.compile(pattern)
        val isRuleChecked = rulePattern.matcher(passwordStr).matches()
        val color = if (isRuleChecked) R.color.font_green else R.color.warm_grey
        circleCheck.setColorFilter(resources.getColor(color))
        textView.setTextColor(resources.getColor(R.color.warm_grey))

        return isRuleChecked
    }

    fun changePassword(apiCallback: ApiCallback<String>) {
        val oldPassword = oldPasswordEditTextContainer.editText?.text.toString()
        val newPassword = newPasswordEditTextContainer.editText?.text.toString()

        // Errors from an earlier attempt are cleared first, so a field that is now correct stops
        // showing its old message.
        oldPasswordEditTextContainer.isErrorEnabled = false
        newPasswordEditTextContainer.isErrorEnabled = false
        confirmNewPasswordEditTextContainer.isErrorEnabled = false

        var editTextRequestFocus: TextInputLayout? = null

        // The mismatch check wins over the rule check, so at most one field shows an error per
        // call. For example, new "Abcdefg1" with confirm "Abcdefg2" flags only the confirmation
        // field and makes no API call.
        if (!isPasswordEqualToConfirmPassword(newPasswordEditTextContainer.editText?.text.toString())) {
            confirmNewPasswordEditTextContainer.isErrorEnabled = true
            confirmNewPasswordEditTextContainer.error =
                    resources.getString(R.string.register_password_not_match_error)
            editTextRequestFocus = confirmNewPasswordEditTextContainer
        } else if (!isPasswordValid(newPassword)) {
            newPasswordEditTextContainer.isErrorEnabled = true
            newPasswordEditTextContainer.error =
                    resources.getString(R.string.change_password_length_error)
            editTextRequestFocus = newPasswordEditTextContainer
        } else {
            // The old password is not checked here; it is sent as typed, and the outcome reaches
            // the caller only through apiCallback.
            ApiController.getInstance().updateCurrentUserPassword(oldPassword, newPassword, apiCallback)
        }

        // Still null after a successful submit, so focus moves only when validation failed.
        editTextRequestFocus?.requestFocus()
    }

    private fun isPasswordEqualToConfirmPassword(passwordStr: String): Boolean {
        // Compares character contents; a missing confirmation edit text gives false because
        // passwordStr is never null.
        return TextUtils.equals(confirmNewPasswordEditTextContainer.editText?.text, passwordStr)
    }
}
