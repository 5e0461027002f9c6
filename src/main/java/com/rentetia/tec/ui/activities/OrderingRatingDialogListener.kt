/*
 * Enables the dialog's positive button only while the rating view reports its input as filled.
 */
package com.rentetia.tec.ui.activities

import androidx.appcompat.app.AlertDialog
import com.rentetia.tec.ui.customviews.RatingDialogView

class OrderingRatingDialogListener(private val dialog: AlertDialog) :
    RatingDialogView.RatingDialogViewListener {
    override fun onInputChanged(isFilled: Boolean) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isFilled
    }

}
