/*
 * Measures each child with the pager's width spec and an unbounded height, and keeps the tallest
 * result. It then hands ViewPager an exact height of that value plus the vertical padding.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose height follows its pages: unless the layout fixes the height, the pager is as
 * tall as its tallest page.
 */
open class WrapContentViewpager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An EXACTLY height, such as a fixed size or match_parent in a bounded parent, is used
        // unchanged.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // UNSPECIFIED lets each page report its natural height. Only pages currently
                // attached as children count, so pages the adapter has not created yet play no
                // part.
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                if (child.measuredHeight > height) {
                    height = child.measuredHeight
                }
            }
            // With no children, or only zero-height ones, the original spec is passed on. For
            // example, pages 300px and 420px tall with 16px padding at top and bottom give an
            // exact 452px.
            if (height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, View.MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
