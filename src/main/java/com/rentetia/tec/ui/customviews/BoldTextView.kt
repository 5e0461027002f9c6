/*
 * Text view built on HtmlTextView that applies a heavy font from the app assets in every
 * constructor, and adds helpers for click handling and for tinting compound drawables.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.rentetia.tec.ui.listener.SafeClickListener

class BoldTextView : HtmlTextView {
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyle) {
        setCustomFont(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        setCustomFont(context)
    }

    constructor(context: Context) : super(context) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context)
    }

    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        // Replaces any click listener set earlier on this view.
        setOnClickListener(safeClickListener)
    }

    fun setDrawableColor(color: Int) {
        compoundDrawablesRelative.filterNotNull().forEach {
            // color is a color resource id resolved through ContextCompat; SRC_IN keeps each
            // drawable's shape and alpha but fills it with that color.
            it.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN) )
        }
    }

    fun setCustomFont(ctx: Context): Boolean {
        var tf: Typeface? = null
        try {
            // createFromAsset throws when the asset cannot be read; the catch then logs and
            // returns false, leaving the current typeface unchanged, and true is returned only
            // after the font is applied.
            tf = Typeface.createFromAsset(ctx.assets, "fonts/AvenirLTStd-Heavy.otf")
        } catch (e: Exception) {
            Log.e("RegularTextView Text", "Could not get typeface: " + e.message)
            return false
        }
        typeface = tf
        return true
    }

}
