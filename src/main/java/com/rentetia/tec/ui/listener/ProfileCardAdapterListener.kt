/*
 * Supplies a card adapter's base elevation and the CardView at a position, or null.
 */
package com.rentetia.tec.ui.listener

import androidx.cardview.widget.CardView

interface ProfileCardAdapterListener {
    fun getBaseElevation(): Float
    fun getCardViewAt(position: Int): CardView?
}
