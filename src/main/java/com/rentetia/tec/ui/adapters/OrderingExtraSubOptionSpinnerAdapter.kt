/*
 * Renders a product's extra sub-options in a spinner, labelling each with its name and, when it
 * costs more, the surcharge in the given currency. getView builds the closed spinner row from
 * custom_spinner_item, and getDropDownView builds each list row from custom_center_spinner_item.
 * Both take their text from getSubOptionDisplayName. Each row is inflated fresh every time, and
 * convertView is not reused.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.model.OrderingProduct
import com.rentetia.tec.utils.NumberUtils

/**
 * Spinner adapter for product extra sub-options
 *
 * @property currencyCode     Currency code
 */
class OrderingExtraSubOptionSpinnerAdapter(context: Context, private val currencyCode: String, resource: Int) :
    ArrayAdapter<OrderingProduct.ProductExtras.ProductExtrasOption.ProductExtrasSubOption>(context, resource) {

    /**
     * Unlike getView, this also sets a white background on the text.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.custom_center_spinner_item, parent, false)

        val item = rowView.findViewById(R.id.item_text) as TextView
        // getItem can return null; the row is then returned with the layout's default text.
        val subOptionItem = getItem(position)
        if (subOptionItem != null) {
            val displayName = getSubOptionDisplayName(subOptionItem)
            item.gravity = Gravity.LEFT
            item.setTextColor(context.resources.getColor(R.color.black))
            item.setBackgroundColor(context.resources.getColor(R.color.white))
            item.text = displayName
        }
        return rowView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.custom_spinner_item, parent, false)

        val item = rowView.findViewById(R.id.item_text) as TextView
        val subOptionItem = getItem(position)

        if (subOptionItem != null) {
            val displayName = getSubOptionDisplayName(subOptionItem)
            item.gravity = Gravity.LEFT
            item.setTextColor(context.resources.getColor(R.color.black))
            item.text = displayName
        }
        return rowView
    }

    /**
     * Only a price above zero adds a suffix: name Cheese, code USD and price 1.5 give Cheese (+USD
     * amount), with the amount in the form NumberUtils.formatFloat returns for that currency. A
     * price of zero or less shows the name alone.
     */
    private fun getSubOptionDisplayName(subOptionItem: OrderingProduct.ProductExtras.ProductExtrasOption.ProductExtrasSubOption): String {
      return if (subOptionItem.price > 0F) {
            "${subOptionItem.name} (+$currencyCode ${NumberUtils.formatFloat(currencyCode, subOptionItem.price)})"
        } else{
            subOptionItem.name.toString()
        }
    }

}
