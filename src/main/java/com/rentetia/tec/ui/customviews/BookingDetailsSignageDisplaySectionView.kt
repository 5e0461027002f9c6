/*
 * Builds the signage-display row of a booking detail screen from the shared booking-detail row
 * layout. The constructor sets the title with a gold-tinted help icon and the packages info text,
 * hides the info icon, delete button, count and arrow, then wires clicks. Title taps go to
 * onNotesClicked and taps on itemLayout go to onItemClicked, through an optional listener. Callers
 * can later reveal a package count, or replace the title, which also removes the help icon.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.rentetia.tec.R
import com.rentetia.tec.utils.AppUtils

import kotlinx.android.synthetic.main.view_booking_detail_item_row.view.*

class BookingDetailsSignageDisplaySectionView : LinearLayout {
    // Set once in the constructor; when it is null, both click handlers do nothing.
    private val bookingDetailsItemViewListener: BookingDetailsItemViewListener?

    interface BookingDetailsItemViewListener {
        fun onItemClicked()
        fun onNotesClicked()
    }

    constructor(context: Context) : this(context, null, null)

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?) : this(context, bookingDetailsItemViewListener, null)

    // Every other constructor ends up here; inflate must run first, because the synthetic view
    // references below are looked up among the children it adds.
    constructor(
        context: Context,
        bookingDetailsItemViewListener: BookingDetailsItemViewListener? = null,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        this.bookingDetailsItemViewListener = bookingDetailsItemViewListener
        inflate(context, R.layout.view_booking_detail_item_row, this)

        titleTextView.text = resources.getString(R.string.profile_signage_display)
        titleTextView.compoundDrawablePadding = AppUtils.dpToPx(8f, context).toInt()
        // Only the end slot gets the help icon; the zeros leave the start, top and bottom slots
        // empty.
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_action_help, 0)

        // Must follow setting the drawable, because the tint reaches only drawables already
        // attached to the text view.
        titleTextView.setDrawableColor(R.color.gold)

        infoTextView.text = resources.getString(R.string.booking_meeting_room_packages)
        infoIconImageView.visibility = View.GONE
        deleteButton.visibility = View.GONE
        // Stays hidden until updatePackagesCount makes it visible.
        supplementaryInfoTextView.visibility = View.GONE
        arrowIconButton.visibility = View.GONE

        addListener()
    }

    // Tints every non-null relative compound drawable; SRC_IN keeps each drawable's shape but
    // replaces its colour with the resolved colour resource.
    fun TextView.setDrawableColor(@ColorRes color: Int) {
        compoundDrawablesRelative.filterNotNull().forEach {
            it.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, color),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun updatePackagesCount(count: Int?) {
        // A null count is shown as "0".
        supplementaryInfoTextView.text = (count ?: 0).toString()
        supplementaryInfoTextView.visibility = View.VISIBLE
    }

    fun updateTitleText(text: String) {
        titleTextView.text = text
        // Clears the help icon set in the constructor, so a replaced title shows without it.
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
    }

    fun updateInfoText(info: String) {
        infoTextView.text = info
    }

    // The button was set to GONE in the constructor and stays hidden unless the caller changes its
    // visibility.
    fun getDeleteButton(): BoldTextView = deleteButton

    private fun addListener() {
        // Title taps report onNotesClicked, while taps elsewhere on itemLayout report
        // onItemClicked.
        titleTextView.setSafeOnClickListener {
            bookingDetailsItemViewListener?.onNotesClicked()
        }

        itemLayout.setOnClickListener {
            bookingDetailsItemViewListener?.onItemClicked()
        }
    }
}
