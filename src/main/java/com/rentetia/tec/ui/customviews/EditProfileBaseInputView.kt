/*
 * Common contract for profile form rows, letting a form mark, title, validate, flag errors on and
 * lock any row alike; setEditable returns the row for chaining.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class EditProfileBaseInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    abstract fun setAsCompulsory()
    abstract fun isValidInput(): Boolean
    abstract fun setTitle(titleRes: Int)
    abstract fun showCompulsoryFieldError()
    abstract fun setEditable(isEnable: Boolean): EditProfileBaseInputView
    abstract fun setTitle(titleRes: Int, helperTextRes: Int?)
}
