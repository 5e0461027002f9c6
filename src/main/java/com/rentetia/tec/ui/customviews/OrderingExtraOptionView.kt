/*
 * Builds one row with a label and a spinner for a product extra, using only the first entry of the
 * extra's options. The spinner starts on the sub-option that matches the preselected option. The
 * selection listener is attached one frame later, so only user choices reach the callback. Each
 * choice is wrapped with the parent extra and passed to the listener.
 */
package com.rentetia.tec.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.rentetia.tec.R
import com.rentetia.tec.model.OrderingProduct
import com.rentetia.tec.model.SelectedProductExtrasOption
import com.rentetia.tec.ui.adapters.OrderingExtraSubOptionSpinnerAdapter

@SuppressLint("ViewConstructor")
class OrderingExtraOptionView(context: Context, private val currencyCode:String,
                              private val productExtras: OrderingProduct.ProductExtras,
                              private val selectedProductExtrasOption: OrderingProduct.ProductExtras.ProductExtrasOption?,
                              private val orderingExtraOptionViewListener: OrderingExtraOptionViewListener
):LinearLayout(context) {

    interface OrderingExtraOptionViewListener {
        fun onExtrasUpdated(subOptionItem: OrderingProduct.ProductExtras.ProductExtrasOption)
    }


    private lateinit var customArrayAdapter:OrderingExtraSubOptionSpinnerAdapter
    private var orderExtrasOptionTextView:TextView
    private var orderExtrasOptionSpinner:Spinner

    init {
        inflate(context, R.layout.row_ordering_spinner_view, this)
        orderExtrasOptionTextView = findViewById(R.id.orderExtrasOptionTextView)
        orderExtrasOptionSpinner = findViewById(R.id.orderExtrasOptionSpinner)

        // The label falls back to an empty string when options is null. Indexing 0 still requires
        // a non-empty list when options is present.
        val name = (productExtras.options?.get(0))?.name ?: ""
        orderExtrasOptionTextView.text = name

        //This is dodgy as it shows only the first last option !!
        // We should loop through the list to twin id
        initExtraOptionSpinner()
    }


    private fun initExtraOptionSpinner(){
        // If the first option has no sub-options, the spinner gets an empty list and nothing is
        // preselected.
        val subProductExtrasOptions = (productExtras.options?.get(0))?.subOptions ?: ArrayList()
        customArrayAdapter = OrderingExtraSubOptionSpinnerAdapter(context, currencyCode,R.layout.custom_spinner_item)
        customArrayAdapter.addAll(subProductExtrasOptions)
        orderExtrasOptionSpinner.adapter = customArrayAdapter
        // SRC_ATOP tints the spinner background, including its arrow, black while keeping its
        // shape.
        orderExtrasOptionSpinner.background.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        var selectedProductExtrasSubOption : OrderingProduct.ProductExtras.ProductExtrasOption.ProductExtrasSubOption? = null
        // Each sub-option is compared with the id of the first sub-option of the preselected
        // option. If several match, the last match wins.
        for (extrasSubOption in subProductExtrasOptions){
            val twinOptionId = selectedProductExtrasOption?.subOptions?.get(0)?.id
            if (twinOptionId != null && extrasSubOption.id == twinOptionId) {
                selectedProductExtrasSubOption = extrasSubOption
            }
        }

        var position = 0
        selectedProductExtrasSubOption?.let {
            // getPosition returns -1 when the item is not in the adapter.
            position = customArrayAdapter.getPosition(selectedProductExtrasSubOption)
        }
        // A position of -1 from getPosition, or no match at all, falls back to the first entry.
        // For example, -1 becomes 0.
        orderExtrasOptionSpinner.setSelection((if (position > 0) position else 0))
        // Attach the listener after layout so the initial selection does not trigger it
        orderExtrasOptionSpinner.post {
            orderExtrasOptionSpinner.onItemSelectedListener = extrasOptionSelectedListener
        }
    }

    /**
     * This property is initialised after the init block runs. It is safe to use because it is only
     * read inside the posted lambda, which runs after construction has finished.
     */
    private var extrasOptionSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, l: Long) {
            Log.d(javaClass.name, "selectedOptionList: selected: " + customArrayAdapter.getItem(position))
            // getItem can return null, and the !! turns that into a NullPointerException.
            val selectedProductExtrasOption =  SelectedProductExtrasOption(productExtras, customArrayAdapter.getItem(position)!!)
            orderingExtraOptionViewListener.onExtrasUpdated(selectedProductExtrasOption)
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }

}
