/*
 * Handles the server's reply to cancelling a coworking booking from
 * UpcomingBookingDetailsFragment. On success it records the deletion in Mixpanel and closes
 * BookingDetailActivity with RESULT_OK. On failure it clears the same progress indicator and shows
 * an error dialog, leaving the screen open.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.os.Bundle
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.dialog.GenericDialog

class DeleteCoworkingBookingCallback(
    private val coworkingBookingId: String,
    private val fragment: UpcomingBookingDetailsFragment
) :
    ApiCallback<String> {
    /**
     * Reads the booking status from the fragment when the reply arrives, so a null booking is
     * logged with an empty status. The fragment must still be attached to a BookingDetailActivity,
     * or the casts fail.
     */
    override fun success(response: String?) {
        Mixpanel.getInstance().clickDeleteBooking(
            Mixpanel.BookingResourceType.Coworking,
            coworkingBookingId,
            fragment.coworkingBooking?.status.orEmpty()
        )
        (fragment.activity as BookingDetailActivity).hideProgress("cancel_booking")
        (fragment.activity as BookingDetailActivity).setResult(Activity.RESULT_OK)
        (fragment.activity as BookingDetailActivity).finish()
    }

    override fun failure(apiError: ApiError?) {
        (fragment.activity as BookingDetailActivity).hideProgress("cancel_booking")
        val bundle = Bundle()
        bundle.putString("title", fragment.getString(R.string.error))
        // A null apiError still shows the dialog, with an empty message.
        bundle.putString("message", apiError?.getErrorMessage(fragment.activity!!) ?: "")
        val dialog = GenericDialog()
        dialog.arguments = bundle
        dialog.show(fragment.activity!!.supportFragmentManager, javaClass.name)
    }
}
