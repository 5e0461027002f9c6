/*
 * A Button whose constructors all try to apply a font loaded from the app's assets. It also offers
 * a helper that routes clicks through a SafeClickListener.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button

import com.rentetia.tec.ui.listener.SafeClickListener

class CustomButton : Button {

    /**
     * defStyleRes is accepted but not passed on to the super constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        setCustomFont(context)
    }

    constructor(context: Context) : super(context) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setCustomFont(context)
    }

    /**
     * Replaces any existing click listener with a SafeClickListener that forwards the clicked view
     * to the given lambda.
     */
    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    /**
     * If loading the asset throws, the error is logged, the default typeface is kept and false is
     * returned; the constructors ignore this result.
     */
    private fun setCustomFont(ctx: Context): Boolean {
        val typeface: Typeface?
        try {
            typeface = Typeface.createFromAsset(ctx.assets, "fonts/AvenirLTStd-Heavy.otf")
        } catch (e: java.lang.Exception) {
            Log.e("RegularTextView Text", "Could not get typeface: " + e.message)
            return false
        }
        setTypeface(typeface)
        return true
    }
}
