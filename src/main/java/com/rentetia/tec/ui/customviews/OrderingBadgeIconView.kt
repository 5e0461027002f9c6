/*
 * Shows an icon button with a small count badge that sits over it. The badge layout is inflated
 * once in the init block. After that, callers set, show or hide the badge and attach a click
 * handler to the icon.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentetia.tec.R

class OrderingBadgeIconView(context:Context?, attrs: AttributeSet?, defStyle:Int?, private val count:Int): RelativeLayout(context, attrs) {
    private var badgeIconImageView: CustomImageButton
    private var badgeCountTextView: TextView

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : this(context, attrs, defStyle, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.view_badge_icon, this)
        badgeIconImageView = findViewById(R.id.badgeIconImageView)
        badgeCountTextView = findViewById(R.id.badgeCountTextView)
    }

    fun setBadgeCount(count:Int){
        showBadge()
        // Counts above 99 are capped in the text. For example, 150 shows "99+" and 42 shows "42".
        // Setting a count also makes the badge visible again after hideBadge.
        badgeCountTextView.text = if(count > 99) "99+" else "$count"
    }

    fun showBadge(){
        badgeCountTextView.visibility = VISIBLE
    }

    fun hideBadge(){
        badgeCountTextView.visibility = GONE
    }

    /**
     * Clicks go to the icon button only, not to the badge text.
     */
    fun setSafeOnClickListener(onSafeClick:(View)->Unit){
        badgeIconImageView.setSafeOnClickListener(onSafeClick)
    }
}
