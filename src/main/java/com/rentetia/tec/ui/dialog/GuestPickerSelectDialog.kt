/*
 * Builds a fixed AlertDialog from string resources: a title, a message and an OK button that
 * dismisses the fragment. It reads no arguments and keeps no state, so recreation rebuilds it
 * unchanged.
 */
package com.rentetia.tec.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.rentetia.tec.R

/**
 * Shown by the new-booking list (BookingResourceBaseFragment, tag "GuestNumberLimitExceeded") when
 * 19 guests or more are picked, that is 20 people with the booker, for any resource but a day
 * office: a group that size is pointed to an event space or the community team. It is a framework
 * DialogFragment because the caller shows it through the activity's framework FragmentManager.
 */
@Suppress("DEPRECATION")
class GuestPickerSelectDialog : DialogFragment() {

    /**
     * The activity is the builder's context, so the dialog takes the activity's theme. After
     * detachment, activity is null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.guest_picker_limit_title)
            .setMessage(R.string.guest_picker_limit_message)
            .setPositiveButton(R.string.button_ok) { _, _ -> dismiss() }
            .create()
    }
}
