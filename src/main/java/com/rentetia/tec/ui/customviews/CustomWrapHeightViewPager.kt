/*
 * Adds nothing to WrapContentViewpager. Both constructors forward to it, so this pager measures
 * its height the same way.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet

/**
 * Ticket pager that wraps its height to its pages, as WrapContentViewpager does.
 */
class CustomWrapHeightViewPager : WrapContentViewpager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
