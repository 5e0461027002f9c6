/*
 * Inflates an icon-with-badge layout into this RelativeLayout and lets callers show or hide the
 * badge image; both public methods go through updateBadge, which logs the new state and sets the
 * badge view's visibility.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.rentetia.tec.R

class BadgeImageView : RelativeLayout {

    private val buttonContainer: RelativeLayout

    private val buttonIconView: ImageView

    private val buttonBadgeView: ImageView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_image_with_badge, this)
        buttonContainer = findViewById(R.id.buttonContainer)
        buttonIconView = findViewById(R.id.buttonIconView)
        buttonBadgeView = findViewById(R.id.buttonBadgeView)
    }

    fun showBadge() {
        updateBadge(true)
    }

    fun hideBadge() {
        updateBadge(false)
    }

    private fun updateBadge(isShow: Boolean) {
        Log.d(this::class.java.name, "updateBadge: $isShow")
        // Setting isVisible to false makes the view GONE, so a hidden badge takes no room in the
        // layout.
        buttonBadgeView.isVisible = isShow
    }
}
