/*
 * Applies a medium-weight font loaded from the app's assets to every instance, whether it is
 * inflated from XML or built in code. Each constructor first lets HtmlTextView convert any tagged
 * layout text and then sets the typeface.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

class AvenirMediumTextView : HtmlTextView {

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
     * The Boolean tells whether the font was applied. On failure the error is only logged, and the
     * view keeps the typeface it inherited.
     */
    private fun setCustomFont(ctx: Context): Boolean {
        val tf: Typeface
        try {
            // createFromAsset throws when the file is missing or cannot be read as a font, so the
            // catch keeps inflation from crashing.
            tf = Typeface.createFromAsset(ctx.assets, "fonts/AvenirLTStd-Medium.otf")
        } catch (e: Exception) {
            Log.e("AvenirMediumTextView", "Could not get typeface: " + e.message)
            return false
        }
        typeface = tf
        return true
    }
}
