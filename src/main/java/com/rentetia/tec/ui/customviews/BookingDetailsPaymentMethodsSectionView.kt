/*
 * Builds the payment-method row from the shared item-row layout. It shows a card icon, a default
 * company-payment text with a hint, and an edit button, and hides the delete button, count and
 * arrow. The title's compound drawables are cleared explicitly because the same layout also serves
 * other rows. Taps on the info text and on the edit button both report onItemClicked to the
 * optional listener, and the owner updates the row through setInfoTextView and
 * setEditButtonVisible.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentetia.tec.R
import kotlinx.android.synthetic.main.view_booking_detail_item_row.view.*

class BookingDetailsPaymentMethodsSectionView : LinearLayout {
    private val bookingDetailsItemViewListener: BookingDetailsItemViewListener?

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?, attrs: AttributeSet?) : super(context, attrs) {
        this.bookingDetailsItemViewListener = bookingDetailsItemViewListener

        // We inflate some basic layout
        inflate(context, R.layout.view_booking_detail_item_row, this)
        titleTextView.text = resources.getString(R.string.ordering_payment_method)

        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        infoIconImageView.visibility = VISIBLE

        infoIconImageView.setImageResource(R.drawable.ic_card_credit_money)
        infoTextView.text = resources.getString(R.string.booking_pay_by_my_company)
        // TextView shows the hint only while the text is empty, for example after
        // setInfoTextView("").
        infoTextView.hint = resources.getString(R.string.booking_pay_by_my_company_hint)
        deleteButton.visibility = GONE
        supplementaryInfoTextView.visibility = GONE
        arrowIconButton.visibility = GONE
        editButton.visibility = VISIBLE

        // Add listener
        addListener()
    }

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?) : this(context, bookingDetailsItemViewListener, null)

    constructor(context: Context) : this(context, null, null)

    private fun addListener() {
        deleteButton.setSafeOnClickListener { bookingDetailsItemViewListener?.onCancelButtonClick() }
        infoTextView.setSafeOnClickListener { bookingDetailsItemViewListener?.onItemClicked() }
        editButton.setSafeOnClickListener { bookingDetailsItemViewListener?.onItemClicked() }
    }

    // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it
    // unchanged.
    fun setEditButtonVisible(visible: Int) {
        editButton.visibility = visible
    }

    fun setInfoTextView(text: String) {
        infoTextView.text = text
    }

    interface BookingDetailsItemViewListener {
        fun onItemClicked()
        fun onCancelButtonClick()
    }
}
