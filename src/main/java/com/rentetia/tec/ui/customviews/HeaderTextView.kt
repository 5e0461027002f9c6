/*
 * A subclass of HtmlTextView that applies a font loaded from the app's assets in every
 * constructor. It also offers a click setter that routes the lambda through SafeClickListener.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.rentetia.tec.ui.listener.SafeClickListener

class HeaderTextView : HtmlTextView {
    /**
     * Returns false and keeps the current typeface when the asset cannot be opened. It returns
     * true only after the loaded font is applied. The asset is read again on each call.
     */
    fun setCustomFont(ctx: Context): Boolean {
        var tf: Typeface? = null
        try {
            tf = Typeface.createFromAsset(ctx.assets, "fonts/Begum-Medium.ttf")
        } catch (e: Exception) {
            Log.e("HeaderTextView Text", "Could not get typeface: " + e.message)
            return false
        }
        typeface = tf
        return true
    }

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
     * A view holds a single click listener, so this replaces any listener set earlier.
     */
    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }
}
