/*
 * Builds a form view with a title and first-name, last-name and email fields, and reports whether
 * the form can be submitted. One TextWatcher is attached to all three fields. An edit in any field
 * re-checks every field, sets or clears the email error, and passes a single canSubmit flag to the
 * listener registered through setListener. The getters read the current field text for the caller.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentetia.tec.R
import kotlinx.android.synthetic.main.dialog_enter_participant_info.view.*
import java.util.regex.Pattern

class EnterParticipantInfoDialogView: LinearLayout {
    constructor(context: Context, dialogTitle: String) : this(context, dialogTitle, "", "", null)
    constructor(context: Context, dialogTitle: String, firstName: String, lastName: String) : this(context, dialogTitle, firstName, lastName, null)
    /**
     * Initial names are written before the watcher is attached, so prefilled values raise no
     * callback. The listener first hears from the view after the user edits a field.
     */
    constructor(context: Context, dialogTitle: String?, firstName: String, lastName: String, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.dialog_enter_participant_info, this)
        titleTextView.text = dialogTitle
        firstNameEditTextContainer.editText?.setText(firstName)
        lastNameEditTextContainer.editText?.setText(lastName)

        val textWatcher = object: TextWatcher {
            // An empty email is accepted; otherwise it needs a single "@" with text on both sides
            private fun isEmailValid(email: String?): Boolean {

                if (email.isNullOrEmpty()) {
                    return true
                }
                
                // With matches() the whole string must fit the pattern, so "a@b" passes while
                // "a@b@c" and "@b" fail; spaces are not rejected.
                val emailRegexPattern: String = "^([^@]+)@([^@]+)"

                val pattern = Pattern.compile(emailRegexPattern)

                return pattern.matcher(email).matches()
            }

            override fun afterTextChanged(s: Editable?) {
                val firstName = firstNameEditTextContainer.editText?.text.toString()
                val lastName = lastNameEditTextContainer.editText?.text.toString()
                val email = emailEditTextContainer.editText?.text.toString()

                val isEmailValid = isEmailValid(email)

                emailEditTextContainer.error = if(!isEmailValid) resources.getString(R.string.error_invalid_email) else null

                // canSubmit is true only when both names are non-empty and the email is empty or
                // valid; nothing is sent while no listener is set.
                enterParticipantInfoDialogViewListener?.onTextChanged(firstName.isNotEmpty() && lastName.isNotEmpty() && isEmailValid)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        }
        firstNameEditTextContainer.editText?.addTextChangedListener(textWatcher)
        lastNameEditTextContainer.editText?.addTextChangedListener(textWatcher)
        emailEditTextContainer.editText?.addTextChangedListener(textWatcher)
    }

    private var enterParticipantInfoDialogViewListener: EnterParticipantInfoDialogViewListener? = null
    fun setListener(enterParticipantInfoDialogViewListener: EnterParticipantInfoDialogViewListener) {
        this.enterParticipantInfoDialogViewListener = enterParticipantInfoDialogViewListener
    }

    interface EnterParticipantInfoDialogViewListener {
        fun onTextChanged(canSubmit: Boolean)
    }

    /**
     * Returns the raw text with no trimming or validation, whatever the current canSubmit state
     * is.
     */
    fun getFirstName(): String {
        return firstNameEditText.text.toString()
    }

    fun getLastName(): String {
        return lastNameEditText.text.toString()
    }

    fun getEmail(): String {
        return emailEditText.text.toString()
    }
}
