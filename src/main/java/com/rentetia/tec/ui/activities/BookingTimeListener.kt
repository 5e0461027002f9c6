/*
 * Adapter from BookingTimeFilterDialogView's listener to an AlertDialog's positive button; it
 * holds no state of its own, so the button always reflects the latest report.
 */
package com.rentetia.tec.ui.activities

import androidx.appcompat.app.AlertDialog
import com.rentetia.tec.ui.customviews.BookingTimeFilterDialogView

/**
 * Time picker of the event space enquiry: the dialog's OK button is enabled only while the chosen
 * time avoids every unavailable slot.
 */
class BookingTimeListener(private val dialog: AlertDialog) :
    BookingTimeFilterDialogView.BookingTimeFilterDialogViewListener {

    override fun onTimeChanged(isTimeValid: Boolean) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isTimeValid
    }
}
