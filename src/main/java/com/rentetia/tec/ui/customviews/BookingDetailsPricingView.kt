/*
 * Shows a booking's price breakdown in a table that a header bar collapses and expands with a
 * height animation. Three setPricing overloads fill the same rows, from day-office pricing, from a
 * booking, or from resource pricing. The constructor flag sets the starting expansion state and is
 * also kept as isReserved, which every breakdown analytics event reports. Call setPayByWho before
 * the booking or resource overloads, because they read isPayByCompany to decide whether the tax
 * row shows and which grand total is used.
 */
package com.rentetia.tec.ui.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TableLayout

import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBookingPricing
import com.rentetia.tec.model.PricingMechanism
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.utils.NumberUtils
import kotlinx.android.synthetic.main.view_booking_details_pricing.view.*

class BookingDetailsPricingView constructor(
        context: Context,
        isHeaderExpanded: Boolean,
        bookingDetailsPricingViewListener: BookingDetailsPricingViewListener?,
        attrs: AttributeSet?) : LinearLayout(context, attrs) {
    // Flipped only by expandHeader and collapseHeader; toggleExpandableView reads it to pick the
    // direction of the next animation.
    var isHeaderExpanded = isHeaderExpanded
    var bookingDetailsPricingViewListener = bookingDetailsPricingViewListener
    // False while the arrow rotation runs, so taps during that time are dropped instead of
    // starting overlapping height animations.
    private var hasAnimationEnd = true
    // Defaults to true, so the tax row stays hidden and the non-tax grand total is shown unless
    // setPayByWho(false) is called.
    private var isPayByCompany = true
    // Copied once from the initial expansion flag in init and never changed afterwards.
    private var isReserved = false

    constructor(context: Context, isHeaderExpanded: Boolean, bookingDetailsPricingViewListener: BookingDetailsPricingViewListener) : this(context, isHeaderExpanded, bookingDetailsPricingViewListener, null)
    constructor(context: Context, bookingDetailsPricingViewListener: BookingDetailsPricingViewListener) : this(context, false, bookingDetailsPricingViewListener, null)
    // The context-only constructor starts expanded and has no listener, so entitlement clicks only
    // log the analytics event.
    constructor(context: Context) : this(context, true, null, null)

    init {
        hasAnimationEnd = true
        isPayByCompany = true
        // The synthetic view properties resolve children of this inflated layout, so inflation
        // must come before expandHeader or collapseHeader.
        inflate(context, R.layout.view_booking_details_pricing, this)
        isReserved = this.isHeaderExpanded

        // Collapsing here animates from measuredHeight, which is 0 before any measure pass, down
        // to 0; the end callback then sets GONE, so the table starts hidden.
        if (isReserved) expandHeader() else collapseHeader()

        addListener()
    }

    fun setPayByWho(isPayByCompany: Boolean) {
        this.isPayByCompany = isPayByCompany
    }


    private fun addListener() {
        // The whole header bar acts as the toggle, not only the arrow button.
        collapsingBarView.setOnClickListener {
            toggleExpandableView()
        }

        entitlementTextView.setSafeOnClickListener {
            // The analytics event fires even when bookingDetailsPricingViewListener is null.
            Mixpanel.getInstance().viewDayOfficeEntitlement()
            bookingDetailsPricingViewListener?.onNotesClicked()
        }
    }

    // Only the arrow rotation's end callback clears the guard; the 300 ms height animation is
    // started separately and does not hold the guard.
    fun toggleExpandableView() {
        if (hasAnimationEnd) {
            hasAnimationEnd = false
            expandDetailButton.animate().rotationBy(180f).setStartDelay(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    hasAnimationEnd = true
                }
            }).start()
            // Logs the state being moved to, since isHeaderExpanded is read before expandHeader or
            // collapseHeader flips it.
            Mixpanel.getInstance().viewPricingBreakdown(!isHeaderExpanded, isReserved)
            if (!isHeaderExpanded) expandHeader() else collapseHeader()
        }
    }

    private fun expandHeader() {
        isHeaderExpanded = true
        animateVisibility(collapsingTableLayout, true)
    }

    private fun collapseHeader() {
        isHeaderExpanded = false
        animateVisibility(collapsingTableLayout, false)
    }

    private fun animateVisibility(view: View, showView: Boolean) {
        if (showView) expand(view) else collapse(view)
    }

    private fun expand(v: View) {
        // The four value cells get measured heights as part of measuring the table, and the target
        // height is built from those heights.
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Target height is the sum of the value column cells
        val newHeight = valueColumnTextView.measuredHeight +
                basicPricingValueTextView.measuredHeight +
                memberPricingValueTextView.measuredHeight +
                guestPricingValueTextView.measuredHeight
        // Posting defers the height reset and VISIBLE until the current frame's work is done, so
        // the animation starts from a zero-height, visible view.
        v.post {
            v.layoutParams.height = 0
            v.visibility = View.VISIBLE

            animateView(v, 0, newHeight)
        }
    }

    private fun collapse(v: View) {
        // Starts from the last measured height; an unmeasured view starts at 0, so it simply ends
        // GONE.
        animateView(v, v.measuredHeight, 0)
    }

    // Each frame writes the animated height into layoutParams and requests layout. For example, 0
    // to 184 px over 300 ms runs fast at first and slows near the end. An expanded view keeps the
    // fixed target height rather than returning to WRAP_CONTENT.
    private fun animateView(v: View, initialHeight: Int, targetHeight: Int) {
        val valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only a collapse to 0 sets GONE, so a hidden table takes no space; an expand ends
                // VISIBLE at the target height.
                if (targetHeight == 0) {
                    v.visibility = View.GONE
                }
            }
        })
        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.start()
    }

    fun setPricing(dayOfficeBookingPricing: DayOfficeBookingPricing) {
        // Falls back to the user's currency code when the pricing has no currency of its own.
        setPricing((dayOfficeBookingPricing.currency ?: UserController.getInstance().currencyCode), dayOfficeBookingPricing)
    }

    fun setPricing(currency: String, dayOfficeBookingPricing: DayOfficeBookingPricing) {
        valueColumnTextView.text = currency

        basicPricingTextView.text = dayOfficeBookingPricing.getBasePricingBreakDown(context)
        basicPricingValueTextView.text = dayOfficeBookingPricing.basePricing
        tableRow1.visibility = View.VISIBLE

        memberPricingTextView.text = dayOfficeBookingPricing.getMemberPricingBreakDown(context)
        memberPricingValueTextView.text = dayOfficeBookingPricing.memberTotalOriginalPricing
        // The member and guest rows show only for positive counts; for example, memberCount 2 and
        // guestCount 0 shows the member row and hides the guest row.
        tableRow2.visibility = if (dayOfficeBookingPricing.memberCount > 0) View.VISIBLE else View.GONE

        guestPricingTextView.text = dayOfficeBookingPricing.getGuestPricingBreakDown(context)
        guestPricingValueTextView.text = dayOfficeBookingPricing.guestTotalOriginalPricing
        tableRow3.visibility = if (dayOfficeBookingPricing.guestCount > 0) View.VISIBLE else View.GONE

        // Null subtotal or discount values leave the text from an earlier setPricing call in
        // place.
        dayOfficeBookingPricing.getSubTotal()?.let {
            subTotalValueTextView.text = it
        }

        dayOfficeBookingPricing.totalDiscount?.let {
            entitlementValueTextView.text = it
        }

        taxRow.visibility = View.GONE
        // The subtotal section shows only when totalDiscount is non-empty; null and "" both hide
        // it.
        subTotalSectionLayout.visibility = if (dayOfficeBookingPricing.totalDiscount.isNullOrEmpty()) View.GONE else View.VISIBLE

        grandTotalValueTextView.text = dayOfficeBookingPricing.getGrandTotal()
    }

    fun setPricing(booking: Booking, currency: String, durationStr: String) {
        valueColumnTextView.text = currency
        // Each entry may be null, so this list can hold null types alongside numeric ones.
        val discountType = booking.pricingMechanism?.map {
            it?.type
        }

        // Types are checked in the order 1, 2, 3, 4, so a list holding both 2 and 4 gets the
        // full-day text; type 4 adds the booking's promoCode.
        val entitlementText = when {
            discountType?.contains(1) == true -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_half_day)}"
            discountType?.contains(2) == true -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_full_day)}"
            discountType?.contains(3) == true -> resources.getString(R.string.booking_discount_package)
            discountType?.contains(4) == true -> "${resources.getString(R.string.booking_discount)} - ${booking.promoCode}"
            else -> null
        }

        if (entitlementText != null) {
            entitlementTextView.setCompoundDrawablesRelative(null, null, null, null)
            entitlementTextView.text = entitlementText
            discountRow.visibility = View.VISIBLE
        } else {
            discountRow.visibility = View.VISIBLE
        }

        // Whichever branch ran, the discount row ends hidden here, while entitlementTextView keeps
        // any text set above.
        discountRow.visibility = View.GONE

        basicPricingTextView.text = getBasePricingBreakDownValue(durationStr)
        basicPricingValueTextView.text = booking.getBasePricing(currency)
        tableRow1.visibility = View.VISIBLE

        tableRow2.visibility = View.GONE
        tableRow3.visibility = View.GONE

        booking.getSubTotal(currency)?.let {
            subTotalValueTextView.text = it
        }

        booking.getTotalDiscount(currency)?.let {
            entitlementValueTextView.text = it
        }

        taxRow.visibility = View.VISIBLE
        // The tax amount text is still written below even when the row is hidden for company
        // payment.
        if (isPayByCompany) {
            taxRow.visibility = View.GONE
        }
        taxValueTextView.text = booking.formattedTaxPrice(currency).toString()

        // Clears rows from earlier calls so repeated setPricing calls do not stack discount rows.
        discountSectionLayout.removeAllViews()
        booking.pricingMechanism?.forEach { pricingMechanism: PricingMechanism? ->
            val discountRow = BookingDiscountRowView(
                    context, getDiscountType(pricingMechanism?.type), NumberUtils.formatFloat(currency, pricingMechanism?.discountAmount))
            // A row is skipped only when both the type is 0 and the amount is 0.0. A null
            // mechanism has a null type, so it is added with an empty label, and type 0 with an
            // amount of 5.0 is also added with label "".
            if (pricingMechanism?.type != 0 || pricingMechanism?.discountAmount != 0.0)
                discountSectionLayout.addView(discountRow)
        }

        subTotalSectionLayout.visibility = View.VISIBLE

        // A personal payer sees the tax-inclusive total; a company payer sees the booking's grand
        // total.
        if (!isPayByCompany) {
            grandTotalValueTextView.text = booking.formattedTaxTotalPrice(currency)
        } else {
            grandTotalValueTextView.text = booking.getGrandTotal(currency)
        }
    }

    fun setDetailTitle(text: String) {
        detailsTextView.text = text
    }

    // Unlike the booking overload, this one resets the title to the booking-details string and
    // takes the currency from the pricing object.
    fun setPricing(resourcePricing: ResourcePricing, durationStr: String) {
        detailsTextView.text = resources.getString(R.string.booking_details)
        valueColumnTextView.text = resourcePricing.currencyCode

        // The mechanisms here are non-null, so the type list holds no nulls.
        val discountType = resourcePricing.pricingMechanism?.map {
            it.type
        }

        val entitlementText = when {
            discountType?.contains(1) == true -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_half_day)}"
            discountType?.contains(2) == true -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_full_day)}"
            discountType?.contains(3) == true -> resources.getString(R.string.booking_discount_package)
            discountType?.contains(4) == true -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_promo_code)}"
            else -> null
        }

        if (entitlementText != null) {
            entitlementTextView.setCompoundDrawablesRelative(null, null, null, null)
            entitlementTextView.text = entitlementText
            discountRow.visibility = View.VISIBLE
        } else {
            discountRow.visibility = View.VISIBLE
        }
        // As in the booking overload, the discount row ends hidden regardless of entitlementText.
        discountRow.visibility = View.GONE

        basicPricingTextView.text = getBasePricingBreakDownValue(durationStr)
        basicPricingValueTextView.text = resourcePricing.basePricing
        tableRow1.visibility = View.VISIBLE

        tableRow2.visibility = View.GONE
        tableRow3.visibility = View.GONE

        resourcePricing.subTotal?.let {
            subTotalValueTextView.text = it
        }

        resourcePricing.totalDiscount?.let {
            entitlementValueTextView.text = it
        }

        taxValueTextView.text = resourcePricing.formattedTaxPrice().toString()

        taxRow.visibility = View.VISIBLE
        if (isPayByCompany){
            taxRow.visibility = View.GONE
        }
        subTotalSectionLayout.visibility = View.VISIBLE

        discountSectionLayout.removeAllViews()
        // Only positive types add a row, so type 0 or negative types never appear, whatever their
        // amount. Rows are added with match-parent width.
        resourcePricing.pricingMechanism?.forEach { pricingMechanism: PricingMechanism ->
            if (pricingMechanism.type > 0) {
                val discountRow = BookingDiscountRowView(
                        context, getDiscountType(pricingMechanism.type), NumberUtils.formatFloat(resourcePricing.currencyCode, pricingMechanism.discountAmount))
                val lp = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)
                discountSectionLayout.addView(discountRow, lp)
            }
        }

        if (!isPayByCompany) {
            grandTotalValueTextView.text = resourcePricing.formattedTaxTotalPrice()
        } else {
            grandTotalValueTextView.text = resourcePricing.grandTotal
        }
    }

    // Types 1 to 4 map to the half-day, full-day, package and promo-code strings; null or any
    // other value gives "".
    private fun getDiscountType(type: Int?): String {
        return when {
            type == 1 -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_half_day)}"
            type == 2 -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_full_day)}"
            type == 3 -> resources.getString(R.string.booking_discount_package)
            type == 4 -> "${resources.getString(R.string.booking_discount)} - ${resources.getString(R.string.booking_discount_promo_code)}"
            else -> ""
        }
    }

    // Joins the base-rate string and the duration with " | ".
    private fun getBasePricingBreakDownValue(duration: String) = context.resources.getString(R.string.day_office_base_rate) + " | " + duration

    // Implemented by the host to react to taps on the entitlement label.
    interface BookingDetailsPricingViewListener {
        fun onNotesClicked()
    }
}
