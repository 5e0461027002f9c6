/*
 * Builds the packages row of the booking details by inflating the shared item-row layout into this
 * LinearLayout. It then sets up the children for packages: a gold-tinted help icon after the
 * title, an entitlement icon, a visible count and arrow, and a hidden delete button. Construction
 * runs in a fixed order: store the listener, inflate, configure the synthetic child views, then
 * wire the clicks. After that, the owner pushes data through updatePackagesCount and
 * updateInfoText. Taps come back through the nested listener, which may be null, in which case
 * they do nothing.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.rentetia.tec.R
import com.rentetia.tec.utils.AppUtils
import kotlinx.android.synthetic.main.view_booking_detail_item_row.view.*

class BookingDetailsPackageSectionView : LinearLayout {
    // Set once in the primary constructor and may be null; both click handlers call it with ?., so
    // a view built without a listener ignores taps.
    private val bookingDetailsItemViewListener: BookingDetailsItemViewListener?

    constructor(
        context: Context,
        bookingDetailsItemViewListener: BookingDetailsItemViewListener?,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        this.bookingDetailsItemViewListener = bookingDetailsItemViewListener

        // We inflate some basic layout
        inflate(context, R.layout.view_booking_detail_item_row, this)
        // The synthetic child properties resolve against the inflated hierarchy, so they can only
        // be used after the inflate call above.
        titleTextView.text = resources.getString(R.string.booking_packages)

        titleTextView.compoundDrawablePadding = AppUtils.dpToPx(8f, context).toInt()
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_action_help, 0)
        // This must come after the drawables are set, because setDrawableColor only filters
        // drawables already attached; here that is just the end-side help icon.
        titleTextView.setDrawableColor(R.color.gold)
        infoIconImageView.visibility = VISIBLE

        infoIconImageView.setImageResource(R.drawable.ic_entitlement)
        infoTextView.text = resources.getString(R.string.booking_meeting_room_packages)
        deleteButton.visibility = GONE
        supplementaryInfoTextView.visibility = VISIBLE
        arrowIconButton.visibility = VISIBLE

        // Add listener
        addListener()
    }

    constructor(context: Context, bookingDetailsItemViewListener: BookingDetailsItemViewListener?) : this(
        context,
        bookingDetailsItemViewListener,
        null
    )

    constructor(context: Context) : this(context, null, null)

    private fun addListener() {
        titleTextView.setSafeOnClickListener { bookingDetailsItemViewListener?.onNotesClicked() }
        itemLayout.setOnClickListener { bookingDetailsItemViewListener?.onItemClicked() }
    }

    // Applies the same SRC_IN filter to each non-null relative compound drawable, so every
    // attached drawable is recolored to the resolved color resource.
    fun TextView.setDrawableColor(@ColorRes color: Int) {
        compoundDrawablesRelative
            .filterNotNull()
            .forEach { it.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN) }
    }

    fun updatePackagesCount(count: Int?) {
        // A null count is shown as "0"; a count of 3 is shown as "3".
        supplementaryInfoTextView.text = count?.toString() ?: "0"
    }

    fun updateInfoText(info: String) {
        infoTextView.text = info
    }

    interface BookingDetailsItemViewListener {
        fun onItemClicked()
        fun onNotesClicked()
    }
}
