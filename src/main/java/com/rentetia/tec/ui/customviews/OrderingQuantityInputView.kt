/*
 * Provides a stepper with minus and plus buttons that changes a quantity between 1 and 9. Every
 * tap updates the count, refreshes the display and then tells the listener the new value. Buttons
 * are disabled and dimmed when the count reaches a bound.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.rentetia.tec.R

class OrderingQuantityInputView(context: Context, private val currentQuantity: Int,
        private var orderingQuantityInputViewListener: OrderingQuantityInputViewListener) : LinearLayout(context) {
    interface OrderingQuantityInputViewListener {
        fun onQuantityChanged(quantity: Int)
    }

    private val MINIMUN_VALUE = 1
    private val MAXIMUM_VALUE = 9
    /**
     * The starting value is taken as given and is not clamped to the range.
     */
    private var quantity = currentQuantity
    private var minusButton: CustomImageButton
    private var addButton: CustomImageButton
    private var productQuantityTextView: TextView

    init {
        inflate(context, R.layout.row_quantity_input_widget, this)
        minusButton = findViewById(com.tec.tec.R.id.minusButton)
        addButton = findViewById(com.tec.tec.R.id.addButton)
        productQuantityTextView = findViewById(R.id.productQuantityCounterTextView)
        display(quantity)
        minusButton.setOnClickListener {
            // No check on the value is made here. The range holds only because display disables
            // the minus button once the count reaches 1.
            quantity--
            display(quantity)
            orderingQuantityInputViewListener.onQuantityChanged(quantity)
        }
        addButton.setOnClickListener {
            quantity++
            display(quantity)
            orderingQuantityInputViewListener.onQuantityChanged(quantity)
        }
    }

    /**
     * Enabled state comes from the quantity field, while the text comes from the argument. For
     * example, at 9 the plus button is disabled at half alpha and the minus button stays enabled.
     */
    private fun display(number:Int){
        addButton.isEnabled = (quantity != MAXIMUM_VALUE)
        minusButton.isEnabled = (quantity != MINIMUN_VALUE)
        addButton.alpha = (if(addButton.isEnabled) 1f else 0.5f)
        minusButton.alpha = (if(!minusButton.isEnabled) 0.5f else 1f)
        productQuantityTextView.text = "$number"
    }
}
