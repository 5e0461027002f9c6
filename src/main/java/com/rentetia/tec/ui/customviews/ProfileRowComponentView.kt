/*
 * Shows one tappable profile row: every constructor inflates the shared row layout and sets its
 * title, the XML one using an empty title, and setListener attaches a click handler.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.rentetia.tec.R

class ProfileRowComponentView : ConstraintLayout {
    constructor(context: Context, title: String) : this(context, null, title)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, "")
    constructor(context: Context, attrs: AttributeSet?, title: String) : super(context, attrs) {
        inflate(context, R.layout.view_profile_component_row, this)
        findViewById<BoldTextView>(R.id.rowTitleTextView).text = title
    }

    /**
     * The handler is set on the whole row, not on a child view.
     */
    fun setListener(onClickListener: View.OnClickListener) {
        this.setOnClickListener(onClickListener)
    }
}
