/*
 * Builds the promotions row from the shared item-row layout, with a promo-code icon and a prompt
 * text; delete, count and arrow start hidden. updatePromoCode switches the row between the prompt
 * state and an applied-code state, toggling the delete button. Taps on the text go to
 * onItemClicked and taps on delete go to onCancelButtonClick on the optional listener.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentetia.tec.R
import kotlinx.android.synthetic.main.view_booking_detail_item_row.view.*

class BookingDetailsPromocodeSectionView : LinearLayout {
    private val bookingDetailsItemViewListener: BookingDetailsItemViewListener?

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?, attrs: AttributeSet?) : super(context, attrs) {
        this.bookingDetailsItemViewListener = bookingDetailsItemViewListener

        // We inflate some basic layout
        inflate(context, R.layout.view_booking_detail_item_row, this)
        titleTextView.text = resources.getString(R.string.booking_promotions)

        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        infoIconImageView.visibility = VISIBLE

        infoIconImageView.setImageResource(R.drawable.ic_promotion_code)
        infoTextView.text = resources.getString(R.string.booking_enter_promo_code)
        // The hint appears only when the info text is empty, which can happen when updatePromoCode
        // receives an empty string.
        infoTextView.hint = resources.getString(R.string.booking_enter_promo_code_empty_hint)
        deleteButton.visibility = GONE
        supplementaryInfoTextView.visibility = GONE
        arrowIconButton.visibility = GONE

        // Add listener
        addListener()
    }

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?) : this(
        context,
        bookingDetailsItemViewListener,
        null
    )

    constructor(context: Context) : this(context, null, null)

    fun updatePromoCode(promoCode: String?) {
        // A null code restores the prompt text and hides delete. Any non-null code, even an empty
        // one, is shown and makes delete visible: "SAVE10" shows that text with delete, while ""
        // shows the hint with delete.
        infoTextView.text = promoCode ?: resources.getString(R.string.booking_enter_promo_code)
        deleteButton.visibility = if (promoCode != null) VISIBLE else GONE
    }

    private fun addListener() {
        deleteButton.setSafeOnClickListener { bookingDetailsItemViewListener?.onCancelButtonClick() }
        infoTextView.setSafeOnClickListener { bookingDetailsItemViewListener?.onItemClicked() }
    }

    interface BookingDetailsItemViewListener {
        fun onItemClicked()
        fun onCancelButtonClick()
    }
}
