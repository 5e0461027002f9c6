/*
 * Runs the confirm step for booking a hot desk, covering both new bookings and edits to existing
 * ones. The booking window comes from bookingController.getDuration, which is read again each time
 * pricing is fetched, a booking is made or one is updated. Pricing calls show a price or disable
 * the confirm button. A successful create or update records an analytics event and opens
 * BookingAcknowledgmentActivity, then disables the confirm button. The shared state comes from the
 * base fragment: resourceItem, booking, currencyCode and the apiResponse subscription, plus
 * centre, which only getLocation assigns here and the analytics calls then read.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputEditText
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.ui.activities.BaseActivity
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AssetUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import retrofit2.HttpException

class BookingConfirmHotDeskFragment : BookingConfirmFragment() {

    /**
     * This is an instance member rather than a companion function, so callers need a fragment
     * object to call it. It returns a new fragment whose arguments hold the message, the resource,
     * the booking being edited (null for a new one) and the book-again flag.
     */
    fun newInstance(msg: String, resourceItem: ResourceItem?, booking: Booking?, isBookAgain: Boolean): BookingConfirmHotDeskFragment {
        val fragment = BookingConfirmHotDeskFragment()
        val args = Bundle()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        args.putParcelable("EXTRA_RESOURCE_ITEM", resourceItem)
        args.putParcelable("EXTRA_EDIT_BOOKING_RESOURCE", booking)

        args.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = args
        return fragment
    }

    /**
     * Does nothing unless both resourceItem and its id are non-null. Pricing is requested for the
     * current client over the window held by bookingController.
     */
    override fun fetchResourcePricings() {
        val clientId = UserController.getInstance().getClientId()
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date

        resourceItem?.let { resourceItem ->
            resourceItem.id?.let { resourceId ->
                showProgress(true)
                // Ids that are not numeric are sent as 0, so "abc" becomes 0. The request runs on
                // the IO scheduler and its callbacks come back on the main thread, where they
                // update views.
                ApiController.getInstance().getHotDesksPricingsByResourceId(clientId, resourceId.toIntOrNull() ?: 0, startDate, endDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ pricing ->
                            showProgress(false)
                            // A null pricing hides the progress indicator but leaves the
                            // confirmation text as it was.
                            pricing?.let {
                                updateConfirmationTextView(it.currencyCode, it.finalPrice)
                            }
                        }) { _ ->
                            showProgress(false)
                            // Any failure is reported as a connection error with an empty title,
                            // whatever the cause.
                            val error = getString(R.string.connection_error)
                            (activity as BaseActivity).showPrompt("", error)
                            // The confirm button is disabled so the user cannot book without a
                            // loaded price.
                            requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                        }
            }
        }
    }

    /**
     * Creates a new booking for resourceItem. If resourceItem is null, only a generic error prompt
     * is shown.
     */
    override fun bookNow() {
        resourceItem?.let {
            val duration = bookingController.getDuration(activity as Context)
            val start_date = duration.start_date
            showProgress(true)
            val guestCount: Int
            // A missing id is sent as an empty string.
            val resourceId = resourceItem?.id ?: ""
            val hasVC: Boolean
            val end_date = duration.end_date
            // A hot desk is always booked for one person without video conferencing
            when (resourceItem?.resourceType) {
                ResourceItem.ResourceItemType.HOT_DESK -> {
                    guestCount = 1
                    hasVC = false
                }
                else -> {
                    // Other resource types take the guest count and video-conferencing choice from
                    // bookingController; for example, a currentGuestCount of 2 is sent as 3.
                    guestCount = bookingController.currentGuestCount + 1
                    hasVC = bookingController.isVCBooking
                }
            }
            // The special-requests text is sent as remarks and is also passed on to the
            // acknowledgment screen.
            val remarks = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()
            // The subscription is kept in apiResponse and reset to null on both success and
            // failure.
            apiResponse = ApiController.getInstance().makeNewBooking(resourceId, start_date,
                    end_date, hasVC, guestCount, remarks)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        showProgress(false)
                        // The !! throws if resourceItem.resource is null when the response
                        // arrives.
                        val resourceType = AssetUtils.getResourcesName(activity as Context, resourceItem?.resource!!)
                        // The city name is looked up from the centre's cityId, using 0 when centre
                        // is null and an empty name when no city is found. The home-centre flag is
                        // true only when the client's centreId equals this centre's. The price
                        // comes from the response, and the false argument marks this as a new
                        // booking rather than an update.
                        Mixpanel.getInstance().clickBookingConfirm(Mixpanel.BookingResourceType.HotDesk,
                                resourceType,
                                TecDatabase.getInstance().getCityByCityId(centre?.cityId?: 0)?.name?: "" ,
                                centre?.centreName ?: "",
                                response.bookingId.toString(),
                                start_date,
                                end_date,
                                guestCount,
                                hasVC,
                                if (UserController.getInstance().currentClientInfo?.centreId == centre?.centreId) true else false,
                                currencyCode ?: "",
                                response.finalPrice.toString(),
                                false, "regular", "")
                        // The acknowledgment screen gets the new booking id, the resource, the
                        // booking, the VC flag, the hour rates, the remarks and the duration/price
                        // text exactly as it is shown in bookingDurationAndPriceTextView.
                        val intent = Intent(activity, BookingAcknowledgmentActivity::class.java)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID, response.bookingId.toString())
                        intent.putExtra("EXTRA_RESOURCE_ITEM", resourceItem)
                        intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", booking)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_IS_INCLUDED_VC, hasVC)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ORIGINAL_HOUR_RATE, originalHourRateStr)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_FINAL_HOUR_RATE, finalHourRateStr)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, remarks)
                        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE, requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).text)

                        startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
                        apiResponse = null

                        // Disabling confirm after success stops the same booking being sent again
                        // from this screen.
                        requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                    }) { throwable ->
                        showProgress(false)
                        val header = getString(R.string.error)
                        // HTTP errors take their message from the error body, a failed host lookup
                        // shows the connection error, and any other throwable shows the generic
                        // server message.
                        val message = when (throwable) {
                            is HttpException -> ApiError(throwable.response()?.errorBody()).getErrorMessage(activity as Context)
                            is UnknownHostException -> getString(R.string.connection_error)
                            else -> getString(R.string.api_error_500_message)
                        }
                        (activity as ResourceDetailActivity).showPrompt(header, message)
                        apiResponse = null
                    }
        } ?: run {
            // Reached only when resourceItem is null.
            val header = getString(R.string.error)
            val message = getString(R.string.api_error_500_message)
            (activity as ResourceDetailActivity).showPrompt(header, message)
        }
    }

    /**
     * Sends changes for an existing booking. No request is made unless booking, resourceItem and
     * its id are all non-null.
     */
    override fun updateBooking() {
        showProgress(true)
        if (booking != null && resourceItem != null) {
            val bookingId = booking!!.bookingId
            val resourceId = resourceItem?.id
            val duration = bookingController.getDuration(activity as Context)
            val start_date = duration.start_date
            val end_date = duration.end_date
            val remarks = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()
            resourceId?.let {
                // Only the resource, dates and remarks are sent; guest count and video
                // conferencing are not part of this call.
                apiResponse = ApiController.getInstance().updateBooking(bookingId, resourceId,
                        start_date, end_date, remarks)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ _ ->
                            showProgress(false)
                            val resourceType = AssetUtils.getResourcesName(activity as Context, resourceItem?.resource!!)
                            // Unlike bookNow, the guest count and VC flag always come from
                            // bookingController, even for a hot desk. The true argument marks the
                            // event as an update.
                            Mixpanel.getInstance().clickBookingConfirm(Mixpanel.BookingResourceType.HotDesk,
                                    resourceType,
                                    TecDatabase.getInstance().getCityByCityId(centre?.cityId?: 0)?.name?: "" ,
                                    centre?.centreName ?: "",
                                    bookingId.toString(),
                                    start_date,
                                    end_date,
                                    bookingController.currentGuestCount + 1,
                                    bookingController.isVCBooking,
                                    if (UserController.getInstance().currentClientInfo?.centreId == centre?.centreId) true else false,
                                    currencyCode ?: "",
                                    getTotalPrice().replace(currencyCode ?: "", "").trim(),
                                    true, "regular", "")
                            val intent = Intent(activity, BookingAcknowledgmentActivity::class.java)
                            // The id comes from booking, so the acknowledgment screen shows the
                            // edited booking's id.
                            intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID, booking?.bookingId.toString())
                            intent.putExtra("EXTRA_RESOURCE_ITEM", resourceItem)
                            intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", booking)
                            intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ORIGINAL_HOUR_RATE, originalHourRateStr)
                            intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_FINAL_HOUR_RATE, finalHourRateStr)
                            intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, remarks)
                            intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE, requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).text)

                            startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
                            apiResponse = null
                            requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                        }, { throwable ->
                            showProgress(false)
                            // The error message is mapped the same way as in bookNow.
                            val header = getString(R.string.error)
                            val message = when (throwable) {
                                is HttpException -> ApiError(throwable.response()?.errorBody()).getErrorMessage(activity as Context)
                                is UnknownHostException -> getString(R.string.connection_error)
                                else -> getString(R.string.api_error_500_message)
                            }
                            (activity as ResourceDetailActivity).showPrompt(header, message)
                        })
            }
        }
    }

    /**
     * Both resourceItem and its resource must be non-null, or the !! throws.
     */
    override fun getResourceName(): String {
        return AssetUtils.getResourcesName(activity as Context, resourceItem!!.resource!!)
    }

    /**
     * Also stores the looked-up centre in centre, which the analytics calls in bookNow and
     * updateBooking read. A missing centreId is looked up as 0, and a missing address gives an
     * empty string.
     */
    override fun getLocation(): String {
        centre = TecDatabase.getInstance().getCentreByCentreId(resourceItem?.centreId ?: 0)
        return centre?.address?.formattedFullAddress.orEmpty()
    }

    override fun getAmenities(): List<String> {
        // A null resource or null amenities gives an empty list.
        return resourceItem?.resource?.amenities?.toList() ?: emptyList()
    }

    override fun getSeatNumber(): String {
        // The capacity is both the plural selector and the formatted number, so a null capacity
        // gives the zero form with 0.
        val capacity = resourceItem?.capacity ?: 0
        return resources.getQuantityString(R.plurals.guests, capacity, capacity)
    }

    override fun getAmenitiesTitleText(): String {
        return resources.getString(R.string.booking_amenities)
    }

    override fun constructBookingInfo() {
        // Hot-desk layout: the price, time, special-request, policy and footer sections are shown,
        // and the coworking availability bar is hidden.
        requireView().findViewById<BoldTextView>(R.id.resourceDateTimeRowView).text = resources.getString(R.string.booking_date_n_time)
        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility = View.VISIBLE
        requireView().findViewById<CoworkingAvailabilityStatusBarView>(R.id.resourceAvailabilityStatusBar).visibility = View.GONE
        requireView().findViewById<BookingDetailsRowInfoView>(R.id.resourceTimeRowView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bookingConfirmReadPolicyLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.meetingRoomConfirmationFooterLayout).visibility = View.VISIBLE
    }

    /**
     * isVCBooking is not used for hot-desk pricing. As in fetchResourcePricings, a roomCode that
     * is not numeric is sent as 0.
     */
    override fun getPricingsByResourceId(clientId: String, roomCode: String, isVCBooking: Boolean, startDate: String, endDate: String) {
        // On success the pricing and its dates go to updateResourcePricing. A failure is only
        // logged and leaves the UI unchanged.
        ApiController.getInstance().getHotDesksPricingsByResourceId(clientId, roomCode.toIntOrNull() ?: 0,
                startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pricing ->
                    updateResourcePricing(pricing, startDate, endDate)
                }) { throwable ->
                    Log.d(javaClass.name, throwable.toString())
                }
    }

}
