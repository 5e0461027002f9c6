/*
 * A yes/no question row built on a RadioGroup with yes and no buttons. A change of selection is
 * forwarded to a listener as true or false. The listener is lateinit, so setListener must run
 * before any selection change, including one made through setChecked. Validation and compulsory
 * hooks are empty, and isChecked treats no selection as yes.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.rentetia.tec.R

class EditProfileCheckBoxInputView(context: Context, attrs: AttributeSet?) : EditProfileBaseInputView(context, attrs) {

    private var questionTextView: TextView
    private var checkboxGroup: RadioGroup

    /**
     * Reading this before setListener throws UninitializedPropertyAccessException.
     */
    private lateinit var editProfileCheckBoxInputViewListener: EditProfileCheckBoxInputViewListener

    init {
        LinearLayout.inflate(context, R.layout.view_edit_profile_row_checkbox, this)
        questionTextView = findViewById<TextView>(R.id.questionTextView)
        checkboxGroup = findViewById<RadioGroup>(R.id.checkboxGroup)

        checkboxGroup.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // Any other id, such as -1 after the check is cleared, is ignored.
                R.id.checkboxYes -> editProfileCheckBoxInputViewListener.onCheckChanged(true)
                R.id.checkboxNo -> editProfileCheckBoxInputViewListener.onCheckChanged(false)
            }
        }
    }

    fun setListener(editProfileCheckBoxInputViewListener: EditProfileCheckBoxInputViewListener) {
        this.editProfileCheckBoxInputViewListener = editProfileCheckBoxInputViewListener
    }

    val isChecked: Boolean
        get() {
            // With nothing selected, checkedRadioButtonId is -1, and that returns true.
            return when (checkboxGroup.checkedRadioButtonId) {
                R.id.checkboxYes -> true
                R.id.checkboxNo -> false
                else -> true
            }
        }

    override fun isValidInput(): Boolean {
        return true
    }

    override fun setAsCompulsory() {}

    override fun showCompulsoryFieldError() {

    }

    /**
     * Resolves the string resource and delegates to the private String overload.
     */
    public override fun setTitle(titleRes: Int) {
        val title = context.resources.getString(titleRes)
        setTitle(title)
    }

    fun setChecked(positive: Boolean) {
        if (positive) {
            checkboxGroup.check(R.id.checkboxYes)
        } else {
            checkboxGroup.check(R.id.checkboxNo)
        }
    }

    private fun setTitle(title: String) {
        questionTextView.text = title
    }

    /**
     * Enables or disables every child of the group.
     */
    public override fun setEditable(isEnable: Boolean): EditProfileCheckBoxInputView {
        val radioButtonCount = checkboxGroup.childCount
        for (i in 0 until radioButtonCount) {
            checkboxGroup.getChildAt(i).isEnabled = isEnable
        }
        return this
    }

    /**
     * Helper text is ignored and this overload does nothing.
     */
    override fun setTitle(titleRes: Int, helpTextRes: Int?) {

    }

    interface EditProfileCheckBoxInputViewListener {
        fun onCheckChanged(isChecked: Boolean)
    }

}
