/*
 * A labelled filter field made of a title, an optional icon, a value or hint text and an optional
 * checkbox. The constructor inflates the layout and looks up the four child views, which every
 * setter needs. setTitle shows the title and hint, shows or hides the icon, and sets the checkbox
 * visibility. setValue replaces the hint with a black value and can swap the icon and checkbox
 * visibility. setEditable turns the text, checkbox and whole field on or off together.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.rentetia.tec.R

class BookingFilterTextField : LinearLayout {
    /**
     * Assigned in the constructor right after inflation; each setter reads these fields.
     */
    private lateinit var bookingFilterTitleTextView: TextView
    private lateinit var bookingFilterImageView: ImageView
    private lateinit var bookingFilterTextView: TextView
    private lateinit var bookingFilterCheckBox: CheckBox

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        inflate(context, R.layout.view_booking_filter_field, this)
        bookingFilterTitleTextView = findViewById(R.id.bookingFilterTitleTextView)
        bookingFilterImageView = findViewById(R.id.bookingFilterImageView)
        bookingFilterTextView = findViewById(R.id.bookingFilterTextView)
        bookingFilterCheckBox = findViewById(R.id.bookingFilterCheckBox)
    }

    fun setTitle(title: String, @DrawableRes iconRes: Int? = null, @StringRes hintRes: Int) {
        setTitle(title, iconRes, hintRes, false)
    }

    fun setTitle(
        title: String,
        @DrawableRes iconRes: Int? = null,
        @StringRes hintRes: Int,
        isCheckBoxAvailable: Boolean
    ) {
        bookingFilterTitleTextView.visibility = View.VISIBLE
        bookingFilterTitleTextView.text = title
        // The hint is black when a checkbox is offered and warm grey otherwise.
        bookingFilterTextView.setTextColor(context.resources.getColor(if (isCheckBoxAvailable) R.color.black else R.color.warm_grey))
        bookingFilterTextView.text = resources.getString(hintRes)
        // When iconRes is given, the block sets the image and tint and yields VISIBLE; when it is
        // null, the block is skipped and the icon is GONE. For example, setTitle("Floor", null,
        // hint) hides the icon.
        bookingFilterImageView.visibility = iconRes?.let {
            bookingFilterImageView.setImageResource(it)
            // MULTIPLY multiplies the main blue into the image's own pixels rather than replacing
            // them.
            bookingFilterImageView.setColorFilter(
                ContextCompat.getColor(context, R.color.main_blue),
                PorterDuff.Mode.MULTIPLY
            )
            View.VISIBLE
        } ?: View.GONE

        bookingFilterCheckBox.visibility = if (isCheckBoxAvailable) View.VISIBLE else View.GONE
    }

    fun setValue(value: String) {
        bookingFilterTextView.setTextColor(context.resources.getColor(R.color.black))
        bookingFilterTextView.text = value
    }

    fun setValue(value: String, @DrawableRes iconRes: Int) {
        setValue(value, iconRes, false)
    }

    fun setValue(value: String, @DrawableRes iconRes: Int, isCheckBox: Boolean) {
        // Sets the value first so the text turns black before the icon changes.
        setValue(value)
        // No mode is passed here, unlike in setTitle. The image view's visibility is left
        // unchanged, so an icon hidden by setTitle stays hidden.
        bookingFilterImageView.setColorFilter(ContextCompat.getColor(context, R.color.main_blue))
        bookingFilterImageView.setImageResource(iconRes)

        bookingFilterCheckBox.visibility =
            if (isCheckBox) View.VISIBLE else View.GONE
    }

    fun setCheckBoxChecked(isChecked: Boolean) {
        bookingFilterCheckBox.isChecked = isChecked
    }

    fun isCheckboxChecked() = bookingFilterCheckBox.isChecked

    fun getBookingFilterCheckBox(): CheckBox = bookingFilterCheckBox

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setEditable(isEnable: Boolean): BookingFilterTextField {
        bookingFilterTextView.isEnabled = isEnable
        bookingFilterCheckBox.isEnabled = isEnable
        isClickable = isEnable
        isEnabled = isEnable
        return this
    }
}
