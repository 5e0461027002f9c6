/*
 * Draws a tinted divider under every child the RecyclerView currently lays out, spanning the width
 * between its left and right padding. The drawable is loaded and tinted once at construction, then
 * moved and redrawn for each child on every onDrawOver pass.
 */
package com.rentetia.tec.ui.fragments.adapters.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R

/**
 *Simple Item Divider Decoration Class
 *Display a line between each RecyclerView Item
 */
class SimpleDividerItemDecoration(context: Context, color: Int) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable

    constructor(context: Context) : this(context, R.color.main_blue)

    init {
        mDivider = context.resources.getDrawable(R.drawable.line_divider)
        // color is passed to getColor, so it must be a colour resource id and not a raw colour
        // value. SRC mode swaps the drawable's own colour for it.
        mDivider.setColorFilter(context.resources.getColor(color),
                PorterDuff.Mode.SRC)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts just below the child's bottom margin. For example, a child bottom
            // of 120, a margin of 4 and an intrinsic height of 2 give bounds from 124 to 126.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(c)
        }
    }
}
