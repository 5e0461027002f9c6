/*
 * A profile-form row that holds a title TextView above a TextInputLayout-wrapped EditText. Every
 * public title setter feeds the five-argument setTitle, which chooses single-line or multi-line
 * input, sets the counter and length filter, appends "*" for compulsory titles and sets helper
 * text. setValue renders its string as HTML, while getValue reads back the displayed plain text.
 * Validation uses isValidInput and showCompulsoryFieldError, and both depend only on whether the
 * field is empty. The constructor hides the keyboard when the field loses focus, so the view's
 * context must be an Activity for the cast there to succeed.
 */
package com.rentetia.tec.ui.customviews

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.utils.AppUtils

class EditProfileTextInputView : EditProfileBaseInputView {

    private lateinit var inputFieldTitle: TextView
    private lateinit var editTextContainer: TextInputLayout

    private var textChangeWatcher: TextWatcher? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LinearLayout.inflate(context, R.layout.view_edit_profile_row_text_input, this)
        inputFieldTitle = findViewById(R.id.inputFieldTitle)
        editTextContainer = findViewById(com.tec.tec.R.id.editTextContainer)

        // The cast runs on focus loss, so this view must be created with an Activity context or
        // that cast throws.
        editTextContainer.editText?.onFocusChangeListener = View.OnFocusChangeListener { view, _ ->
            if (!view.hasFocus()) {
                AppUtils.hideKeyboard(context as Activity)
            }
        }
    }

    override fun setTitle(titleRes: Int) {
        // Defaults to a single-line field that is not compulsory and has no helper text.
        setTitle(titleRes, null, 1, false)
    }

    override fun setTitle(titleRes: Int, helperTextRes: Int?) {
        setTitle(titleRes, helperTextRes, 1, false)
    }

    /**
     * Any character, including a space, makes the input valid. A missing EditText counts as empty.
     */
    override fun isValidInput(): Boolean = !TextUtils.isEmpty(editTextContainer.editText?.text)

    @Suppress("unused")
    fun setTitleCompulsory(@StringRes titleRes: Int, @StringRes helperTextRes: Int?) {
        setTitle(titleRes, helperTextRes, 1, true)
    }

    private fun setTitle(titleRes: Int, @StringRes helperTextRes: Int?,
                         lines: Int, isCompulsory: Boolean) {
        // The multi-line branch uses a 500-character limit by default.
        setTitle(titleRes, helperTextRes, lines, 500, isCompulsory)
    }

    private fun setTitle(titleRes: Int, helperTextRes: Int?,
                         lines: Int, maxChar: Int, isCompulsory: Boolean) {
        // Only exactly 1 line gives a one-line field. Any other count, such as 4, goes through
        // setLines with minLines 4, a counter and a LengthFilter.
        if (lines == 1) {
            editTextContainer.editText?.maxLines = 1
            editTextContainer.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        } else {
            setLines(lines, maxChar)
            editTextContainer.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        val titleValue = context.resources.getString(titleRes)
        val title = if (isCompulsory) "$titleValue*" else titleValue
        setTitle(title)

        // Without a helper resource the helper text becomes empty, which clears any earlier helper
        // text.
        val helperText = if (helperTextRes != null) context.resources.getString(helperTextRes) else ""
        editTextContainer.helperText = helperText
    }


    fun setTitleValue(titleRes: Int, value: String?, lines: Int, maxChar: Int, isCompulsory: Boolean){
        // The title is set before the value, so the LengthFilter installed for multi-line fields
        // applies when the value is set and shortens text longer than maxChar.
        setTitle(titleRes, null, lines, maxChar, isCompulsory)
        setValue(value)
    }

    @Suppress("unused")
    fun setTitleValue(titleRes: Int, value: String?, lines: Int, isCompulsory: Boolean){
        setTitle(titleRes, null, lines, isCompulsory)
        setValue(value)
    }

    @Suppress("unused")
    fun setTitleValue(titleRes: Int, value: String?, lines: Int) {
        setTitleValue(titleRes, value, lines, false)
    }

    @Suppress("unused")
    fun setTitleValue(titleRes: Int, value: String?) {
        setTitleValue(titleRes, value, 1)
    }

    private fun setTitle(title: String) {
        inputFieldTitle.text = title
    }

    fun setValue(value: String?) {
        // The value is parsed as HTML, so newlines become <br/> to survive, and markup is
        // interpreted. For example, "a &amp; b" shows as "a & b".
        val lineFeedFormattedString = (value ?: "").replace("\n", "<br/>")
        // The flag-taking Html.fromHtml overload exists only from API 24, and older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            editTextContainer.editText?.setText(Html.fromHtml(lineFeedFormattedString,
                    Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY))
        } else {
            editTextContainer.editText?.setText(Html.fromHtml(lineFeedFormattedString))
        }
    }

    /** getValue(), for callers that read it as a property. */
    val value: String
        /**
         * The getter is renamed on the JVM so that it does not clash with the explicit getValue()
         * function.
         */
        @JvmName("valueProperty") get() = getValue()

    fun getValue(): String {
        // Returns the text as displayed, so markup and <br/> passed to setValue come back as
        // rendered characters and newlines.
        return editTextContainer.editText?.text.toString()
    }

    @Suppress("unused")
    fun setHint(@StringRes hintTextRes: Int) {
        // Sets the hint colour to warm grey before the hint text is applied.
        editTextContainer.editText?.setHintTextColor(context.resources.getColor(R.color.warm_grey))
        editTextContainer.editText?.setHint(hintTextRes)
    }

    @Suppress("unused")
    fun showTextCounter(show: Boolean) {
        editTextContainer.isCounterEnabled = show
    }

    @Suppress("unused")
    fun showNoteIcon(onclickListener: View.OnClickListener) {
        inputFieldTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                null,
                context.resources.getDrawable(R.drawable.ic_action_help),
                null)
        inputFieldTitle.setOnClickListener(onclickListener)
    }

    override fun showCompulsoryFieldError() {
        // Shows the required-field message when the field is empty. A null message clears any
        // existing error.
        val errorMsg = if (TextUtils.isEmpty(getValue())) {
            context.resources.getString(R.string.error_field_required)
        } else {
            null
        }
        showError(errorMsg)

    }

    override fun setAsCompulsory() {
        inputFieldTitle.let {
            val text = it.text
            // Adds "*" only if the title contains none yet, so repeated calls are harmless.
            it.text = if (!text.contains("*")) {
                "$text*"
            } else {
                text
            }
        }

    }

    private fun showError(errorString: String?) {
        editTextContainer.error = errorString
    }

    private fun setLines(lines: Int) {
        // Shows a 500-character counter but installs no length filter, so longer input is allowed
        // and only the counter marks it.
        editTextContainer.editText?.minLines = lines
        editTextContainer.isCounterEnabled = true
        editTextContainer.counterMaxLength = 500
    }

    private fun setLines(lines: Int, maxChar: Int) {
        editTextContainer.editText?.minLines = lines
        editTextContainer.isCounterEnabled = true
        editTextContainer.counterMaxLength = maxChar
        // The counter shows the limit and the LengthFilter enforces it. Assigning a new array
        // replaces every filter set before.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxChar))
        editTextContainer.editText?.filters = filters
    }

    @Suppress("unused")
    override fun setEditable(isEnable: Boolean): EditProfileTextInputView {
        // Only the EditText is switched, and the surrounding layout keeps its state. Returns this
        // for chaining.
        editTextContainer.editText?.isEnabled = isEnable
        editTextContainer.editText?.isFocusable = isEnable
        return this
    }

    @Suppress("unused")
    fun setEditableV2(isEnable: Boolean) {
        // Changes only the enabled state and leaves focusability as it was.
        editTextContainer.editText?.isEnabled = isEnable
    }

    @Suppress("unused")
    fun addTextWatcher(textChangeWatcher: TextWatcher): EditProfileTextInputView {
        // Keeps just the latest reference, while every watcher added earlier stays attached.
        this.textChangeWatcher = textChangeWatcher
        editTextContainer.editText?.addTextChangedListener(textChangeWatcher)
        return this
    }

    @Suppress("unused")
    fun setInputType(inputType: Int) {
        // Only exactly TYPE_CLASS_NUMBER is used as given. Any other type has the cap-words flag
        // added numerically, so TYPE_CLASS_TEXT (0x1) becomes 0x2001.
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            editTextContainer.editText?.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            editTextContainer.editText?.inputType = inputType + InputType.TYPE_TEXT_FLAG_CAP_WORDS
        }
    }

    @Suppress("unused")
    fun setInputFilter(filters: Array<InputFilter>) {
        // Replaces the whole filter array, including any LengthFilter set up through setLines.
        editTextContainer.editText?.filters = filters
    }
}
