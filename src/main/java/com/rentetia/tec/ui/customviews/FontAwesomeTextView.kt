/*
 * A text view that draws its text with the Font Awesome typeface loaded from the app's assets.
 * Each constructor applies the font right after the superclass has set up the view.
 * setSafeOnClickListener wraps a plain lambda in a SafeClickListener before registering it as the
 * click listener.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.rentetia.tec.ui.listener.SafeClickListener

class FontAwesomeTextView : AppCompatTextView {

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr) {
        setCustomFont(context)
    }

    constructor(context: Context) : super(context) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setCustomFont(context)
    }

    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    /**
     * Reads the font file from assets on every call. If loading throws, the error is logged, the
     * default typeface stays and false is returned.
     */
    private fun setCustomFont(ctx: Context): Boolean {
        var tf: Typeface
        try {
            tf = Typeface.createFromAsset(ctx.assets, "fonts/fontawesome-webfont.ttf")
        } catch (e: Exception) {
            Log.e("RegularTextView Text", "Could not get typeface: " + e.message)
            return false
        }

        typeface = tf
        return true
    }
}
