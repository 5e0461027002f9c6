/*
 * Provides an image button whose three constructors pass straight to AppCompatImageButton, so it
 * inflates from XML or can be built in code. It adds only setSafeOnClickListener, which wraps a
 * plain View callback in a SafeClickListener before installing it.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import com.rentetia.tec.ui.listener.SafeClickListener

class CustomImageButton : AppCompatImageButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces any click listener set earlier; clicks reach the callback through
     * SafeClickListener.
     */
    fun setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        setOnClickListener(
            SafeClickListener { view ->
                onSafeClick(view)
            }
        )
    }
}
