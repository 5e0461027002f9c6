/*
 * Keeps EventSpaceDetailActivity.attendeeSelectedPosition in step with the guest spinner by
 * writing each selected position back to it.
 */
package com.rentetia.tec.ui.activities

import android.view.View
import android.widget.AdapterView

/**
 * Guest-count spinner of the event space enquiry: the chosen option's position is kept in the
 * screen's attendeeSelectedPosition, the position the spinner is set to when it is built.
 */
class GuestsSpinnerItemSelectedListener(private val activity: EventSpaceDetailActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        activity.attendeeSelectedPosition = position
    }

    /**
     * Clearing the selection leaves the last stored position in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
