/*
 * Gold-styled variant of the profile row: it inflates the same row layout, sets the title, then
 * tints the title text and the arrow icon with font_gold; setListener makes the whole row
 * clickable.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.rentetia.tec.R

class ProfileVipRowComponentView : ConstraintLayout {
    constructor(context: Context, title: String) : this(context, null, title)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, "")
    constructor(context: Context, attrs: AttributeSet?, title: String) : super(context, attrs) {
        inflate(context, R.layout.view_profile_component_row, this)
        findViewById<BoldTextView>(R.id.rowTitleTextView).text = title
        // ContextCompat.getColor turns the colour resource into an ARGB value, which setTextColor
        // and setColorFilter take instead of a resource id.
        findViewById<BoldTextView>(R.id.rowTitleTextView).setTextColor(ContextCompat.getColor(context, R.color.font_gold))
        findViewById<ImageButton>(R.id.arrowIconButton).setColorFilter(ContextCompat.getColor(context, R.color.font_gold))
    }

    fun setListener(onClickListener: View.OnClickListener) {
        this.setOnClickListener(onClickListener)
    }
}
