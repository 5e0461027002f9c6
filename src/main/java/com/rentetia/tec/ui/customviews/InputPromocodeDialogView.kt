/*
 * Inflates the promo-code dialog layout around a TextInputLayout. Callers read the entered code
 * with getPromodeCode and use showInvalidPromoCodeError to flag a rejected code. applyPromocode
 * turns that error display off again. The listener is only stored by this class.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.interfaces.ApiCallback

class InputPromocodeDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)  {

    private lateinit var inputPromocodeEditTextContainer: TextInputLayout
    private var inputPromocodeDialogViewListener: InputPromocodeDialogViewListener? = null

    init {
        inflate(context, R.layout.dialog_input_promocode, this)
        inputPromocodeEditTextContainer =
            findViewById(R.id.promocodeEditTextContainer)

        inputPromocodeEditTextContainer.editText?.inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    }

    /**
     * Replaces any listener set before.
     */
    fun setListener(inputPromocodeDialogViewListener: InputPromocodeDialogViewListener) {
        this.inputPromocodeDialogViewListener = inputPromocodeDialogViewListener
    }

    /**
     * Setting a non-null error enables the TextInputLayout's error display.
     */
    fun showInvalidPromoCodeError() {
        inputPromocodeEditTextContainer.error =
            resources.getString(R.string.error_invalid_promo_code)
    }

    fun applyPromocode(apiCallback: ApiCallback<String>) {
        val promocode = inputPromocodeEditTextContainer.editText?.text.toString()
        // Disabling the error hides a message shown earlier by showInvalidPromoCodeError.
        inputPromocodeEditTextContainer.isErrorEnabled = false
    }

    /**
     * If the layout has no EditText, the safe call yields null, and Kotlin's nullable toString
     * returns the text "null" rather than an empty string.
     */
    fun getPromodeCode(): String {
        return inputPromocodeEditTextContainer.editText?.text.toString()
    }

    interface InputPromocodeDialogViewListener {
        fun onTextChanged(canSubmit: Boolean)
    }
}
