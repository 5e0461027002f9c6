/*
 * Fills a booking confirmation layout with strings the caller has already formatted: a summary
 * line, an optional struck-through original hourly rate, the final rate and the total price.
 * Nothing is kept after init, so the view only shows what it got at construction.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rentetia.tec.R

class BookingConfirmationDialogView @JvmOverloads constructor(
    context: Context,
    bookingDateTime: String,
    bookingCentre: String,
    originalHourRate: String?,
    finalHourRate: String,
    totalPrice: String,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private lateinit var confirmBookingTitleTextView: TextView
    private lateinit var bookingSummaryTextView: TextView
    private lateinit var bookingSummaryOriginalHourRateTextView: TextView
    private lateinit var bookingSummaryFinalHourRateTextView: TextView
    private lateinit var bookingSummaryTotalPriceTextView: TextView

    init {
        LinearLayout.inflate(context, R.layout.dialog_booking_confirmation, this)
        confirmBookingTitleTextView = findViewById(R.id.confirmBookingTitleTextView)
        bookingSummaryTextView = findViewById(R.id.bookingSummaryTextView)
        bookingSummaryOriginalHourRateTextView = findViewById(R.id.bookingSummaryOriginalHourRateTextView)
        bookingSummaryFinalHourRateTextView = findViewById(R.id.bookingSummaryFinalHourRateTextView)
        bookingSummaryTotalPriceTextView = findViewById(R.id.bookingSummaryTotalPriceTextView)

        confirmBookingTitleTextView.text = resources.getString(R.string.confirm_booking_title)
        // Date-time and centre are joined with no separator, so any spacing must already be in the
        // strings passed in.
        bookingSummaryTextView.text = (bookingDateTime) + bookingCentre
        // A null or empty original rate removes the row with GONE, so it takes no space and only
        // the final rate is shown.
        if (null == originalHourRate || originalHourRate.isEmpty()) {
            bookingSummaryOriginalHourRateTextView.visibility = View.GONE
        } else {
            bookingSummaryOriginalHourRateTextView.visibility = View.VISIBLE
            // OR-ing keeps the view's existing paint flags and adds strike-through, so the
            // original rate appears crossed out above the final one.
            bookingSummaryOriginalHourRateTextView.paintFlags = bookingSummaryOriginalHourRateTextView.paintFlags or
                    Paint.STRIKE_THRU_TEXT_FLAG

            bookingSummaryOriginalHourRateTextView.text = originalHourRate
        }
        bookingSummaryFinalHourRateTextView.text = finalHourRate
        bookingSummaryTotalPriceTextView.text = totalPrice

    }
}
