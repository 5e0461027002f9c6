package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager
/**
 * Instantiates a new custom view pager.
 *
 * @param context the context
 * @param attrs   the attrs
 */
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : ViewPager(
    context, attrs
) {
    // When false, touches are neither handled nor intercepted, so swiping cannot change pages;
    // setCurrentItem still moves the pager.
    private var enable = true

    /**
     * On touch event boolean.
     *
     * @param event the event
     * @return the boolean
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onTouchEvent(event)
        } else false
    }

    /**
     * On intercept touch event boolean.
     *
     * @param event the event
     * @return the boolean
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    /**
     * Set current item, scrolling smoothly only while paging is enabled.
     *
     * @param item the item to set as current
     */
    override fun setCurrentItem(item: Int) {
        // Scrolls smoothly only while paging is enabled; when disabled, the pager jumps straight
        // to the item.
        super.setCurrentItem(item, enable)
    }

    /**
     * Enable and disable view pager scroll.
     *
     * @param enable the enable
     */
    fun setPagingEnabled(enable: Boolean) {
        this.enable = enable
    }
}
