/*
 * Implements the payment-methods section listener with empty handlers, so cancel-button clicks and
 * item clicks on that section have no effect here.
 */
package com.rentetia.tec.ui.fragments

import com.rentetia.tec.ui.customviews.BookingDetailsPaymentMethodsSectionView

internal class BookingConfirmMeetingRoomPaymentMethodListener : BookingDetailsPaymentMethodsSectionView.BookingDetailsItemViewListener {

    override fun onCancelButtonClick() {
    }

    override fun onItemClicked() {
    }
}
