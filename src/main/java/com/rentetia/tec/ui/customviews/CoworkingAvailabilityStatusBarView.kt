/*
 * Draws a three-blob availability bar and warning text for a coworking centre from a
 * CoworkingCentreAvailability and an isToday flag. The constructor and updateCentreAvailability
 * store both values, then call updateAvailabilityBar and then updateWarningMessage, always in that
 * order. The availability string is mapped to a CoworkingAvailability, which sets each blob's
 * colour and an optional red message. The centre status then sets which warning views show, and
 * the conditions list is joined into the description text.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.CoworkingAvailability
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.DateUtils

import kotlinx.android.synthetic.main.view_status_bar_availability.view.*

import kotlin.math.max

class CoworkingAvailabilityStatusBarView : ConstraintLayout {
    /**
     * Only affects the warning views: on today the seat count is hidden, on other days it is
     * shown.
     */
    var isToday: Boolean = false
    lateinit var centreAvailability: CoworkingCentreAvailability

    /**
     * These run as property initializers before the constructor body, after the super constructor
     * has supplied the context the colour lookup needs.
     */
    private val GREEN: Int = getColor(R.color.font_green)
    private val ORANGE: Int = getColor(R.color.rusty_orange)
    private val RED: Int = getColor(R.color.red_dark)
    private val GRAY: Int = getColor(R.color.common_gray)

    constructor(context: Context): this(context, null)
    /**
     * Used for XML inflation, so the view starts as not-today with a freshly constructed
     * availability object.
     */
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, false, CoworkingCentreAvailability())
    constructor(context: Context, attrs: AttributeSet?, isToday: Boolean, centreAvailability: CoworkingCentreAvailability): super(context, attrs) {
        this.isToday = isToday
        this.centreAvailability = centreAvailability
        inflate(context, R.layout.view_status_bar_availability, this)
        availabilityBarTitleTextView.text = resources.getString(R.string.booking_coworking_availability)
        updateAvailabilityBar()
        updateWarningMessage()
    }

    private fun updateWarningMessage() {
        // only show for today
        availabilityBarContainer.visibility = if(isToday && centreAvailability.getCoworkingCentreStatus() != ResourceItem.CoworkingCentreStatus.UNAVAILABLE) View.VISIBLE else View.GONE
        // This runs after updateAvailabilityBar, so hiding availabilityBarMessageTextView for
        // WALKIN_ONLY and UNAVAILABLE overrides any low or unavailable message set there.
        when(centreAvailability.getCoworkingCentreStatus()) {
            ResourceItem.CoworkingCentreStatus.AVAILABLE -> {
                if(isToday) {
                    warningTextView.visibility = View.GONE
                    warningDescriptionTextView.visibility = View.GONE
                } else {
                    warningTextView.visibility = View.VISIBLE
                    warningDescriptionTextView.visibility = View.VISIBLE
                    warningTextView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
                    // Clamped at zero before choosing the plural form: a quota of 10 with 12
                    // bookings shows 0 seats, and a quota of 10 with 3 bookings shows 7.
                    val availableSeats = centreAvailability.bookableQuota - centreAvailability.bookingCount
                    val message = max(availableSeats, 0)
                    warningTextView.text = context.resources.getQuantityString(R.plurals.coworking_available_seats, message, message)
                }
            }
            ResourceItem.CoworkingCentreStatus.WALKIN_ONLY -> {
                warningTextView.visibility = View.VISIBLE
                warningTextView.setTextColor(ContextCompat.getColor(context, R.color.red_dark))
                warningTextView.text = context.resources.getString(R.string.coworking_walk_in_only)
                warningDescriptionTextView.visibility = View.VISIBLE
                availabilityBarMessageTextView.visibility = View.GONE
            }
            ResourceItem.CoworkingCentreStatus.UNAVAILABLE -> {
                warningTextView.visibility = View.VISIBLE
                warningDescriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.red_dark))
                warningTextView.text = context.resources.getString(R.string.coworking_centre_unavailable)
                warningDescriptionTextView.visibility = View.VISIBLE
                availabilityBarMessageTextView.visibility = View.GONE
            }
            else -> { }
        }
        val builder = StringBuilder()
        centreAvailability.conditions?.forEach { condition ->
            builder.append(if (builder.isBlank()) "" else "\n<br/>")
            when (condition.type) {
                "Holiday" -> {
                    builder.append(resources.getString(R.string.coworking_condition_holiday))
                }
                "TemporaryClosure" -> {
                    val from = condition.detail.from ?: null
                    val to = condition.detail.to ?: null
                    // Both ends must be non-empty to show a time range; otherwise the generic
                    // "will be closed" text is used.
                    if(!from.isNullOrEmpty() && !to.isNullOrEmpty()) {
                        val isTime24h : Boolean = UserController.getInstance().isTimeFormat24
                        val fromDate = DateUtils.getApiFormatWithHours(context).parse(from!!)
                        val fromStr = DateUtils.getHourString(context, fromDate, isTime24h)
                        val toDate = DateUtils.getApiFormatWithHours(context).parse(to!!)
                        val toStr = DateUtils.getHourString(context, toDate, isTime24h)
                        builder.append(resources.getString(R.string.coworking_condition_temp_closure, fromStr, toStr))
                    } else {
                        builder.append(resources.getString(R.string.coworking_condition_will_be_closed))
                    }
                }
                "ScheduledClosure" -> {
                    val closureType = condition.detail.closureType ?: null
                    // Matching is case-sensitive on the two spellings listed; any other value,
                    // including null, falls through to the full-day text.
                    when (closureType) {
                        "AM", "Am" -> builder.append(resources.getString(R.string.coworking_condition_morning))
                        "PM", "Pm" -> builder.append(resources.getString(R.string.coworking_condition_afternoon))
                        else -> builder.append(resources.getString(R.string.coworking_condition_full_day))
                    }
                }
                "CentreClosed" -> {
                    builder.append(resources.getString(R.string.coworking_condition_will_be_closed))
                }
                else -> { }
            }
        }
        warningDescriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
        warningDescriptionTextView.text = builder.toString()
    }

    private fun updateAvailabilityBar(coworkingAvailability: CoworkingAvailability) {
        // The number of coloured blobs shows the level: three green for HIGH, two orange for
        // MEDIUM, one red for LOW, and all gray otherwise.
        when(coworkingAvailability) {
            CoworkingAvailability.HIGH -> {
                updateAvailabilityBar(sequenceOf(GREEN, GREEN, GREEN))
                updateMessage(null)
            }
            CoworkingAvailability.MEDIUM -> {
                updateAvailabilityBar(sequenceOf(ORANGE, ORANGE, GRAY))
                updateMessage(null)
            }
            CoworkingAvailability.LOW -> {
                updateAvailabilityBar(sequenceOf(RED, GRAY, GRAY))
                updateMessage(resources.getString(R.string.booking_coworking_availability_low))
            }
            CoworkingAvailability.UNAVAILABLE -> {
                updateAvailabilityBar(sequenceOf(GRAY, GRAY, GRAY))
                updateMessage(resources.getString(R.string.booking_unavailable))
            }
            CoworkingAvailability.UNKNOWN -> {
                updateAvailabilityBar(sequenceOf(GRAY, GRAY, GRAY))
                updateMessage(null)
            }
        }
    }

    private fun updateAvailabilityBar(sequence: Sequence<Int>) {
        // Index 0 to 2 maps to the first, second and third blob; any element past index 2 is
        // ignored, and a shorter sequence leaves the remaining blobs unchanged.
        sequence.forEachIndexed { index, element ->
            when(index) {
                0 -> availabilityBarFirstBlob.setColorFilter(element)
                1 -> availabilityBarSecondBlob.setColorFilter(element)
                2 -> availabilityBarThirdBlob.setColorFilter(element)
            }
        }
    }

    private fun updateMessage(message: String?) {
        // A null or empty message hides the view; the text is only replaced when the message is
        // non-null, so a null keeps the old text hidden.
        availabilityBarMessageTextView.visibility = if (!message.isNullOrEmpty()) View.VISIBLE else View.GONE
        availabilityBarMessageTextView.setTextColor(getColor(R.color.red_dark))
        if (message != null) {
            availabilityBarMessageTextView.text = message
        }
    }

    private fun getColor(@ColorRes color: Int) = ContextCompat.getColor(context, color)

    fun toggle() {
        // Chooses one of the first four declared constants at random and redraws only the bar,
        // leaving centreAvailability and the warning views as they were.
        updateAvailabilityBar(CoworkingAvailability.values()[(0..3).random()])
    }

    private fun updateAvailabilityBar() {
        updateAvailabilityBar(centreAvailability.availability)
    }

    private fun updateAvailabilityBar(status: String) {
        // Matching is exact and case-sensitive, and every unmatched string becomes UNAVAILABLE, so
        // this path never produces UNKNOWN.
        when(status) {
            "Medium" -> {
                updateAvailabilityBar(CoworkingAvailability.MEDIUM)
            }
            "Low" -> {
                updateAvailabilityBar(CoworkingAvailability.LOW)
            }
            "High" -> {
                updateAvailabilityBar(CoworkingAvailability.HIGH)
            }
            "Unavailable" -> {
                updateAvailabilityBar(CoworkingAvailability.UNAVAILABLE)
            }
            else -> {
                updateAvailabilityBar(CoworkingAvailability.UNAVAILABLE)
            }
        }
    }

    /**
     * Rebinds the view to new data using the same order of steps as the constructor.
     */
    fun updateCentreAvailability(isToday: Boolean, centreAvailability: CoworkingCentreAvailability) {
        this.isToday = isToday
        this.centreAvailability = centreAvailability
        updateAvailabilityBar()
        updateWarningMessage()
    }

}
