/*
 * Positions an unavailable-time-slot layout once, on the first global layout pass: it unregisters
 * itself, then sets the layout's top and left margins from values held by the
 * BookingTimeFilterDialogView and reapplies the params.
 */
package com.rentetia.tec.ui.customviews

import android.util.Log
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout

internal class AddUnavailableTimeSlotLayoutListener(
        private val nowLayout: RelativeLayout,
        private val nowLayoutParams: FrameLayout.LayoutParams,
        private val upperLimitPosition: Int,
        private val timeFilterView: BookingTimeFilterDialogView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        nowLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // The top edge sits four original block heights above the upper limit; e.g. a limit of 400
        // and a block height of 25 give a top margin of 300.
        nowLayoutParams.topMargin = upperLimitPosition - timeFilterView.originalTimeBlockHeight * 4
        Log.d(javaClass.name, "unavailableTimeSlot:duration tag? " + nowLayout.tag + "  -> " + nowLayoutParams.topMargin + " == " + timeFilterView.originalTimeBlockHeight * 4 + "?")
        Log.d(javaClass.name, "unavailableTimeSlot:duration tag: " + nowLayout.tag + "  -> " + nowLayoutParams.topMargin + " vs " + nowLayout.bottom + " vs " + nowLayout.top)
        nowLayoutParams.leftMargin = timeFilterView.leftMargin
        nowLayout.layoutParams = nowLayoutParams
    }
}
