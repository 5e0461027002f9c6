/*
 * Shows a dialog body with an optional title and a message, both placed into views from the
 * inflated view_generic_dialog layout.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rentetia.tec.R

class GenericDialogView : LinearLayout {

    private lateinit var titleTextView: TextView
    private lateinit var bodyTextView: TextView

    constructor(context: Context, title: String?, message: String, attrs: AttributeSet?) : super(context, attrs) {

        LinearLayout.inflate(context, R.layout.view_generic_dialog, this)

        this.titleTextView = this.findViewById(R.id.generic_dialog_title)
        this.bodyTextView = this.findViewById(R.id.generic_dialog_message)

        // A null or empty title hides the title view with GONE, so it takes no space above the
        // message.
        this.titleTextView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.titleTextView.text = title
        this.bodyTextView.text = message
    }

    constructor(context: Context, title: String?, message: String) : this(context, title, message, null)
}
