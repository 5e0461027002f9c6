/*
 * Concrete info row whose primary text size is fixed at 16 scaled pixels.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet

class BookingDetailsRowInfoView(context: Context, attrs: AttributeSet?) : BookingDetailsRowInfoBaseView(context, attrs) {
    override val textSize: Float
        get() = 16f
}
