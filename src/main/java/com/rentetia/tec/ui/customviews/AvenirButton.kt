/*
 * Button whose every constructor loads the Avenir font file from assets and applies it; if the
 * asset cannot be read, the error is logged and the button keeps its default typeface.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.widget.Button

class AvenirButton : Button {

    constructor(context: Context) : super(context) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setCustomFont(context)
    }

    private fun setCustomFont(ctx: Context): Boolean {
        val typeface: Typeface?
        try {
            // A new Typeface is created from assets for each button instance.
            typeface = Typeface.createFromAsset(ctx.assets, "fonts/AvenirLTStd-Medium.otf")
        } catch (e: java.lang.Exception) {
            Log.e("AvenirButton Text", "Could not get typeface: " + e.message)
            return false
        }
        setTypeface(typeface)
        return true
    }
}
