/*
 * Loads a font from the app's assets each time an instance is constructed. HtmlTextView's
 * constructor runs first, so tagged layout text is already converted when the typeface is set. No
 * Typeface is cached, so each view reads the asset again.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

/**
 * Title shown in a screen's top bar, in the same header font as HeaderTextView.
 */
class BarTitleTextView : HtmlTextView {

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
     * Returns false and logs when the font cannot be loaded. In that case the view keeps its
     * inherited typeface.
     */
    private fun setCustomFont(ctx: Context): Boolean {
        val tf: Typeface
        try {
            // createFromAsset throws for a missing or unreadable asset, and the catch turns that
            // into a log entry.
            tf = Typeface.createFromAsset(ctx.assets, "fonts/Begum-Medium.ttf")
        } catch (e: Exception) {
            Log.e("BarTitleTextView Text", "Could not get typeface: " + e.message)
            return false
        }
        typeface = tf
        return true
    }
}
