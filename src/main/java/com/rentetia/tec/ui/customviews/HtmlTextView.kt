/*
 * When inflated from a layout, reparses the view's initial text as HTML if that text holds both
 * angle brackets. Text set later through the text property is shown exactly as given.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * Base of the app's text views. Text given in the layout that carries HTML tags (for example an
 * escaped "&lt;b&gt;" in a string resource) is shown formatted instead of with the raw tags.
 */
open class HtmlTextView : AppCompatTextView {

    /**
     * A view built in code has no layout text, so no conversion runs.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setHtmlText()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setHtmlText()
    }

    private fun setHtmlText() {
        // Only the text read from the attributes by the super constructor is checked here.
        val layoutText = text?.toString() ?: return
        // Any text with both a '<' and a '>' anywhere is parsed. Text without them keeps its
        // original spans.
        if (layoutText.contains("<") && layoutText.contains(">")) {
            // In the legacy mode, block elements such as paragraphs are separated by two newlines.
            text = HtmlCompat.fromHtml(layoutText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }
}
