/*
 * Dialog body for choosing a seat count from 1 to 99. The minus and plus buttons step the quantity
 * and redraw it through display, and typing in the text field writes the parsed value back into
 * quantity. display also greys out whichever button sits at a bound.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout

import com.rentetia.tec.R
import com.rentetia.tec.utils.InputFilterMinMax

import kotlinx.android.synthetic.main.dialog_generic_number_input.view.*

class BookingSeatInputFilterDialogView(context: Context, quantity: Int = 1, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    private val MINIMUN_VALUE = 1
    private val MAXIMUM_VALUE = 99

    var quantity = quantity

    val quantityValue: Int
        get() = quantity

    constructor(context: Context, quantity: Int = 1) : this(context, quantity, null)

    init {
        LinearLayout.inflate(context, R.layout.dialog_generic_number_input, this)
        titleTextView.text = resources.getString(R.string.booking_choose_seats)
        quantityEditText.maxLines = 1
        display(quantity)

        // There is no bounds check here; the step relies on display having disabled the minus
        // button once the quantity reaches 1.
        minusButton.setOnClickListener {
            this.quantity--
            display(this.quantity)
        }

        addButton.setOnClickListener {
            this.quantity++
            display(this.quantity)
        }

        quantityEditText.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "99"))
        quantityEditText.addTextChangedListener(object : TextWatcher {

            // Empty text maps to 1, and any parsed value below 1 is raised to 1. The setText call
            // inside display also lands here, rewriting quantity with the value it already holds.
            override fun afterTextChanged(p0: Editable?) {
                val newQuantity = if (p0.isNullOrEmpty())
                    MINIMUN_VALUE
                else {
                    if (Integer.parseInt(p0.toString()) < MINIMUN_VALUE) MINIMUN_VALUE else p0?.toString()?.toInt() ?: 0
                }

                this@BookingSeatInputFilterDialogView.quantity = newQuantity
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

    }

    private fun display(number: Int) {
        // Enablement is tested on the quantity field rather than on number; e.g. stepping from 2
        // to 1 disables minus and fades it to half alpha.
        addButton.isEnabled = quantity != MAXIMUM_VALUE
        minusButton.isEnabled = quantity != MINIMUN_VALUE

        addButton.alpha = if (addButton.isEnabled) 1f else 0.5f
        minusButton.alpha = if (minusButton.isEnabled) 1f else 0.5f

        quantityEditText.setText(number.toString())
    }
}
