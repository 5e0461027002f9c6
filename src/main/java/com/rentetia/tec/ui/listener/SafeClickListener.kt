/*
 * Throttles clicks for each listener instance. Each click's elapsed-realtime clock is compared
 * with the time of the last accepted click, and dropped clicks do not move that mark. For example,
 * a click at 5000 ms is accepted, one at 5600 ms is dropped, and one at 6000 ms is accepted.
 */
package com.rentetia.tec.ui.listener

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores repeated clicks: a click arriving less than DEFAULT_INTERVAL ms
 * after the last one that was passed on is dropped, so a double tap opens a screen only once.
 */
class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < DEFAULT_INTERVAL) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }

    companion object {
        private const val DEFAULT_INTERVAL = 1000
    }
}
