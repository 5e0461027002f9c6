/*
 * Sets a regular-weight font from the app's assets after HtmlTextView has converted any tagged
 * layout text. It adds two helpers: a click setter that routes taps through SafeClickListener, and
 * a tint for all compound drawables. Both helpers act on the view's current state, so
 * setDrawableColor must be called again after the drawables are replaced.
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

class RegularTextView : HtmlTextView {

    constructor(context: Context) : super(context) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setCustomFont(context)
    }

    /**
     * Replaces any click listener set earlier.
     */
    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    /**
     * color is a color resource id. Each compound drawable is painted in it; empty slots are
     * skipped.
     */
    fun setDrawableColor(color: Int) {
        // compoundDrawablesRelative holds the start, top, end and bottom slots. A new filter is
        // built for each drawable from the resolved colour.
        compoundDrawablesRelative.filterNotNull().forEach {
            // ContextCompat.getColor resolves the resource id and throws
            // Resources.NotFoundException for an unknown id, so a raw ARGB int must not be passed.
            // SRC_IN keeps the drawable's shape and replaces its pixels with the colour; for
            // example, a grey arrow becomes wholly the given colour.
            it.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN))
        }
    }

    /**
     * Keeps the inherited typeface and returns false when the font asset cannot be loaded.
     */
    private fun setCustomFont(ctx: Context): Boolean {
        val tf: Typeface
        try {
            // Each view reads the asset again. A missing or unreadable file throws and ends in the
            // catch below.
            tf = Typeface.createFromAsset(ctx.assets, "fonts/AvenirLTStd-Roman.otf")
        } catch (e: Exception) {
            Log.e("RegularTextView Text", "Could not get typeface: " + e.message)
            return false
        }
        typeface = tf
        return true
    }
}
