/*
 * Stretches the dialog window to match its parent in both directions on every start, after
 * super.onStart has shown the dialog.
 */
package com.rentetia.tec.ui.fragments

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Base of the full-screen dialogs shown over a screen (PaymentWebDialogFragment): the dialog's
 * window fills the screen once it is shown. Subclasses build the dialog and its content
 * (onCreateDialog, onCreateView) and handle cancelling (onCancel).
 */
abstract class BaseDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // With no dialog or window, for instance when showsDialog is false, nothing is resized.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
