/*
 * Abstract row with an icon and text that inflates its own info-row layout, looks up its three
 * child views once, and sizes the primary text from the subclass's textSize. Callers fill it
 * through setValue, which sets the icon, and updateValue, which sets the primary text and an
 * optional struck-through secondary text.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rentetia.tec.R

abstract class BookingDetailsRowInfoBaseView : LinearLayout {
    protected var infoIconImageView: ImageView
    protected var infoTextView: TextView
    protected var secondaryInfoTextView: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_booking_details_info_row, this)

        infoIconImageView = findViewById(R.id.infoIconImageView)
        infoTextView = findViewById(R.id.infoTextView)
        secondaryInfoTextView = findViewById(R.id.secondaryInfoTextView)
        // textSize is read while the base constructor runs, before any subclass fields are
        // initialized, so an override must not depend on subclass state; TextView applies the
        // value in scaled pixels.
        infoTextView.textSize = textSize
    }

    constructor(context: Context) : this(context, null)

    abstract val textSize: Float

    fun setValue(iconRes: Int, value: String) {
        infoIconImageView.setImageResource(iconRes)
        // Only this overload tints the icon main_blue; the three-argument overload sets the icon
        // and keeps whatever color filter is already applied.
        infoIconImageView.setColorFilter(ContextCompat.getColor(context, R.color.main_blue))
        updateValue(value)
    }

    fun setValue(iconRes: Int, value: String, secondaryValue: String?) {
        infoIconImageView.setImageResource(iconRes)
        updateValue(value, secondaryValue)
    }

    fun updateValue(value: String) {
        updateValue(value, null)
    }

    fun updateValue(value: String, secondaryValue: String?) {
        infoTextView.text = value
        // A null secondary value keeps the earlier text, and the visibility rule below hides it;
        // an empty string also hides it.
        if (secondaryValue != null) {
            secondaryInfoTextView.text = secondaryValue
        }
        secondaryInfoTextView.visibility = if (secondaryValue != null && secondaryValue.isNotEmpty()) VISIBLE else GONE
        // The strike-through flag is OR-ed in on every call and stays set; for example, value "10"
        // with secondary "12" shows 12 struck through next to 10.
        secondaryInfoTextView.paintFlags = secondaryInfoTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
