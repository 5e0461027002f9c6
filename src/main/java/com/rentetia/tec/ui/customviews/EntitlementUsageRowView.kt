/*
 * Renders one entitlement as a row with an icon, a usage caption, a percentage label and a
 * horizontal bar sized to the remaining share. updateValue(EntitlementItem) chooses by item type
 * between an hours renderer and a money renderer, passing the same four fields to either. Both
 * renderers build the caption from remaining and total, append pro-rata and recurring notes, and
 * resize the bar after layout through a posted runnable. The currency code is read from
 * UserController's shared instance each time a money row is rendered.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.EntitlementItem
import kotlinx.android.synthetic.main.view_entitlement_usage_row.view.*
import java.text.DecimalFormat
import kotlin.math.min

class EntitlementUsageRowView: LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_entitlement_usage_row, this)
    }

    /**
     * Sets only the icon; a later updateValue call replaces it with the time or dollar icon.
     */
    fun setValue(@DrawableRes iconRes: Int) {
        infoIconImageView.setImageResource(iconRes)
    }

    fun updateValue(entitlementItem: EntitlementItem) {
        // COWORKING and the hourly and discount packages render as hours, the monetary package as
        // money; any other type leaves the row as it was.
        when (entitlementItem.entitlementItemType) {
            EntitlementItem.EntitlementItemType.COWORKING -> {
                updateValue(
                    entitlementItem.remainingEntitlement,
                    entitlementItem.entitlementQuantity,
                    entitlementItem.isEntitlementProrated,
                    entitlementItem.isEntitlementRecurring
                )
            }

            EntitlementItem.EntitlementItemType.MEETING_ROOM_HOURLY_PACKAGE,
            EntitlementItem.EntitlementItemType.MEETING_ROOM_DISCOUNT_PACKAGE -> {
                updateValue(
                    entitlementItem.remainingEntitlement,
                    entitlementItem.entitlementQuantity,
                    entitlementItem.isEntitlementProrated,
                    entitlementItem.isEntitlementRecurring
                )
            }

            EntitlementItem.EntitlementItemType.MEETING_ROOM_MONETARY_PACKAGE -> {
                updateMoneyValue(
                    entitlementItem.remainingEntitlement,
                    entitlementItem.entitlementQuantity,
                    entitlementItem.isEntitlementProrated,
                    entitlementItem.isEntitlementRecurring
                )
            }

            EntitlementItem.EntitlementItemType.MEETING_ROOM_PACKAGE -> {
                val meetingRoomPackage = entitlementItem.meetingRoomPackage
                // A generic meeting room package is shown as money only when its packageType is
                // exactly "Monetary"; a null package or any other type falls back to hours.
                if (meetingRoomPackage?.packageType == "Monetary") {
                    updateMoneyValue(
                        entitlementItem.remainingEntitlement,
                        entitlementItem.entitlementQuantity,
                        entitlementItem.isEntitlementProrated,
                        entitlementItem.isEntitlementRecurring
                    )
                } else {
                    updateValue(
                        entitlementItem.remainingEntitlement,
                        entitlementItem.entitlementQuantity,
                        entitlementItem.isEntitlementProrated,
                        entitlementItem.isEntitlementRecurring
                    )
                }
            }

            else -> {
            }
        }
    }

    private fun updateMoneyValue(remaining: Float?, total: Float?, isProrated: Boolean, isRecurring: Boolean) {
        infoIconImageView.setImageResource(R.drawable.ic_dollars)

        val currencyCode = UserController.getInstance().currencyCode

        // The ratio is remaining over total, so the bar shows what is left, not what is used: with
        // 3 of 4 left it is 0.75. Missing values hide the caption and draw a full bar.
        val usageInRatio = if(remaining != null && total != null) {
            val ratio = remaining / total

            val stringBuilder = StringBuilder()
            // Groups thousands and keeps at most two decimals, so 1234.5 shows as "1,234.5" and
            // 10.0 as "10".
            val df = DecimalFormat("###,###,##0.##")
            stringBuilder.append(context.resources.getString(R.string.entitlement_credit_left, "$currencyCode ${df.format(remaining)}", "$currencyCode ${df.format(total)}"))
            if (isProrated && isRecurring) {
                stringBuilder.append(
                    " " + context.resources.getString(R.string.entitlement_pro_rata) + ", " + context.resources.getString(
                        R.string.entitlement_recurring_renewal
                    )
                )
            } else if (isProrated) {
                stringBuilder.append(" " + context.resources.getString(R.string.entitlement_pro_rata))
            } else if (isRecurring) {
                stringBuilder.append(" " + context.resources.getString(R.string.entitlement_recurring_renewal))
            }

            usageTextView.visibility = View.VISIBLE

            usageTextView.text = stringBuilder.toString()

            ratio
        } else {
            usageTextView.visibility = View.GONE
            1f
        }

        // Money rows show no percentage, so only the bar conveys the ratio.
        usagePercentageTextView.text = ""

        // The width is read inside a posted runnable because measuredWidth is 0 until the
        // background view has been measured.
        entitlementBarBackgroundView.post {
            val maxWidth = entitlementBarBackgroundView.measuredWidth

            val params = entitlementBarView.layoutParams
            // With a 400 px background and a ratio of 0.75 the bar is 300 px. A ratio above 1 is
            // capped at the full width, and a positive remaining over a zero total gives an
            // infinite ratio, which also converts to the full width.
            params.width = min((maxWidth).times(usageInRatio).toInt(), maxWidth)
            entitlementBarView.layoutParams = params
        }
    }

    private fun updateValue(remaining: Float?, total: Float?, isProrated: Boolean, isRecurring: Boolean) {
        infoIconImageView.setImageResource(R.drawable.ic_time)

        val usageInRatio = if(remaining != null && total != null) {
            val ratio = remaining / total

            val stringBuilder = StringBuilder()
            val df = DecimalFormat("###,###,##0.##")
            stringBuilder.append(context.resources.getString(R.string.entitlement_remaining_hours, df.format(remaining), df.format(total)))
            // When both flags are set, the two notes are joined with a comma after one space;
            // otherwise at most one note is appended.
            if (isProrated && isRecurring) {
                stringBuilder.append(
                    " " + context.resources.getString(R.string.entitlement_pro_rata) + ", " + context.resources.getString(
                        R.string.entitlement_recurring_renewal
                    )
                )
            } else if (isProrated) {
                stringBuilder.append(" " + context.resources.getString(R.string.entitlement_pro_rata))
            } else if (isRecurring) {
                stringBuilder.append(" " + context.resources.getString(R.string.entitlement_recurring_renewal))
            }

            usageTextView.visibility = View.VISIBLE

            usageTextView.text = stringBuilder.toString()

            ratio
        } else {
            usageTextView.visibility = View.GONE
            1f
        }

        // The percentage is truncated, not rounded, so 0.756 gives "75%". Missing values give
        // "100%", and the label is not capped, so 5 of 4 left shows "125%".
        usagePercentageTextView.text = usageInRatio.times(100).toInt().toString() + "%"

        entitlementBarBackgroundView.post {
            val maxWidth = entitlementBarBackgroundView.measuredWidth

            val params = entitlementBarView.layoutParams
            params.width = min((maxWidth).times(usageInRatio).toInt(), maxWidth).toInt()
            entitlementBarView.layoutParams = params
        }
    }
}
