/*
 * Tints the image while it is pressed. onTouchEvent sets a multiply filter on the first touch and
 * clears it when the gesture ends or is cancelled. The event is then always passed on to
 * AppCompatImageView, so clicks still work.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image used as a button: it is darkened while a finger is on it, so a tap shows feedback.
 * The alpha is left alone, because callers fade the view in with it.
 */
class TouchableImageView : AppCompatImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // MULTIPLY with light grey scales every colour channel down. White turns light grey,
            // and darker pixels darken in proportion.
            MotionEvent.ACTION_DOWN -> setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> clearColorFilter()
        }
        // Whether the following MOVE and UP events reach this view depends on what super returns
        // for ACTION_DOWN.
        return super.onTouchEvent(event)
    }
}
