/*
 * Builds an AlertDialog that lists each non-null amenity of the Resource read from the fragment
 * arguments, with an OK button that dismisses it. The dialog is rebuilt from the arguments
 * whenever it is recreated.
 */
package com.rentetia.tec.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Resource

/**
 * Lists the amenities of a room for OldResourceDetailActivity, which passes the Resource under the
 * "amenities" argument and shows the dialog through the framework FragmentManager.
 */
@Suppress("DEPRECATION")
class AmenitiesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments or a missing parcel leave resource null.
        val resource: Resource? = arguments?.getParcelable("amenities")
        // Null entries are dropped. A missing resource or amenity list gives an empty array, so
        // only the title and button show.
        val amenities: Array<CharSequence> = resource?.amenities?.filterNotNull()?.toTypedArray<CharSequence>() ?: arrayOf()
        // The rows get no click listener, so a tap on one runs no code of this class.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.booking_amenities)
            .setItems(amenities, null)
            .setPositiveButton(R.string.button_ok) { _, _ -> dismiss() }
            .create()
    }
}
