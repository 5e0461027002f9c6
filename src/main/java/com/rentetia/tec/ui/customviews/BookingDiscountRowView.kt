/*
 * Shows one discount line: inflates its layout, writes the discount type into the label with its
 * compound drawables removed, writes the amount beside it and makes discountRow visible.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TableRow

import com.rentetia.tec.R

import kotlinx.android.synthetic.main.view_booking_discount_row.view.*

class BookingDiscountRowView : LinearLayout {

    // Building with only a context leaves both texts empty.
    constructor(context: Context) : this(context, "", "", null)

    constructor(
        context: Context,
        discountType: String,
        discountAmount: String
    ) : this(context, discountType, discountAmount, null)

    constructor(
        context: Context,
        discountType: String = "",
        discountAmount: String = "",
        attrs: AttributeSet?
    ) : super(context, attrs) {
        inflate(context, R.layout.view_booking_discount_row, this)

        // Null drawables in every slot strip any icons the layout puts on the label.
        entitlementTextView.setCompoundDrawablesRelative(null, null, null, null)
        entitlementTextView.text = discountType

        discountRow.visibility = TableRow.VISIBLE
        entitlementValueTextView.text = discountAmount
    }
}
