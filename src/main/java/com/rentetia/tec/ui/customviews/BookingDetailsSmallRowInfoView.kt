/*
 * Supplies a text size of 14f to the shared base row view, which does everything else.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet

class BookingDetailsSmallRowInfoView : BookingDetailsRowInfoBaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override val textSize: Float get() = 14f
}
