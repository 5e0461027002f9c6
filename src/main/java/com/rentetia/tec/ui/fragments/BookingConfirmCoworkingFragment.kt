/*
 * Shows the confirmation screen for a one-day coworking booking and submits it.
 * constructBookingInfo fills the shared booking layout: it hides the price, time, video-call,
 * policy and special-request rows, shows an availability bar, starts an entitlement lookup, and
 * adds a confirm button that calls bookNow. bookNow creates the booking through an RxJava call
 * that runs on the io scheduler and delivers on the main thread, then logs a Mixpanel event and
 * opens the acknowledgment screen. The field apiResponse holds the pending call and is cleared in
 * both callbacks; the button ignores taps while it is set. In this class the centre field is
 * assigned only in getLocation, and bookNow reads it for the analytics city and centre name.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.DateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Date
import retrofit2.HttpException

class BookingConfirmCoworkingFragment : BookingConfirmFragment() {

    /**
     * Builds a new fragment rather than configuring this one: msg is stored as a Serializable
     * under BOOKING_FRAGMENT, the resource item and booking as Parcelables under fixed string
     * keys, and the book-again flag under the key NewBookingActivity defines.
     */
    fun newInstance(
        msg: String,
        resourceItem: ResourceItem? = null,
        booking: Booking? = null,
        isBookAgain: Boolean
    ): BookingConfirmCoworkingFragment {
        val fragment = BookingConfirmCoworkingFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable("EXTRA_RESOURCE_ITEM", resourceItem)
        bundle.putParcelable("EXTRA_EDIT_BOOKING_RESOURCE", booking)
        bundle.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Loads the user's entitlements for the booking controller's current date and indexes them by
     * location name in centreEntitlementHashMap. It then shows the entitlement label when the
     * resource's centre name, its city name or the "Global" key has an entry. The profileId!!
     * assertion throws if no profile id is set.
     */
    private fun fetchMyEntitlements() {
        val profileId = UserController.getInstance().profileId
        val currentDate = bookingController.currentDate
        val currentDateApiFormat = DateUtils.parseDateTimeFormat(currentDate)

        ApiController.getInstance().getMyEntitlements(
                profileId!!,
                currentDateApiFormat,
                object : ApiCallback<List<Entitlement>> {
                    override fun success(response: List<Entitlement>?) {
                        // The list is rebuilt on each success, so a null response leaves it empty,
                        // and bookNow later reports isNotEmpty() as false.
                        entitlementItemList = ArrayList()

                        if (response != null) {
                            for (entitlement in response) {
                                entitlementItemList.add(EntitlementItem(entitlement))
                            }
                        }

                        for (entitlementItem in entitlementItemList) {
                            for (location in entitlementItem.entitlementLocationList) {
                                // Copies the list already stored for the location (or starts a new
                                // one), appends this entitlement and stores the list back. For
                                // example, an entitlement listing the locations "Paris" and
                                // "Global" ends up under both keys.
                                val resourceEntitlementList = ArrayList(this@BookingConfirmCoworkingFragment.centreEntitlementHashMap[location] ?: ArrayList())
                                resourceEntitlementList.add(entitlementItem.entitlement)
                                this@BookingConfirmCoworkingFragment.centreEntitlementHashMap[location] = resourceEntitlementList
                            }
                        }

                        // The centre and city are read from the local database. Without a resource
                        // item or centre code, both names are null, so only a "Global" entry can
                        // make the label visible.
                        val centreByCentreCode = resourceItem?.centreCode?.let {
                            TecDatabase.getInstance().getCentreByCentreCode(it)
                        }
                        val centreName = centreByCentreCode?.centreName
                        val cityName =
                                centreByCentreCode?.let {
                                    TecDatabase.getInstance().getCityByCityId(
                                            it.cityId
                                    )?.name
                                }

                        // Entitlement label shows when the centre, its city or a global entitlement applies
                        view?.findViewById<BoldTextView>(R.id.resourceViewEntitlement)?.visibility =
                                if (centreEntitlementHashMap.keys.contains(centreName) ||
                                        centreEntitlementHashMap.keys.contains(cityName) ||
                                        centreEntitlementHashMap.keys.contains("Global")
                                ) View.VISIBLE else View.GONE
                    }

                    // Returns early when the fragment is detached, because getString and activity
                    // both need it attached. Otherwise it shows a GenericDialog with the API's
                    // message, or the generic error text when apiError is null.
                    override fun failure(apiError: ApiError?) {
                        if (!isAdded) return
                        val bundle = Bundle()
                        bundle.putString("title", getString(R.string.error))
                        bundle.putString(
                                "message",
                                apiError?.getErrorMessage(activity as Context)
                                        ?: getString(R.string.api_generic_error)
                        )

                        val dialog =
                                GenericDialog()
                        dialog.arguments = bundle
                        dialog.show(activity!!.supportFragmentManager, javaClass.name)
                    }
                })
    }

    /**
     * Does nothing for coworking; the price row is hidden in constructBookingInfo.
     */
    override fun fetchResourcePricings() {
    }

    override fun getPricingsByResourceId(
        profileId: String,
        roomCode: String,
        isVCBooking: Boolean,
        startDate: String,
        endDate: String
    ) {
    }

    /**
     * Without a resource item, no request is sent and the same generic error prompt is shown. Both
     * paths cast the host to ResourceDetailActivity to show prompts.
     */
    override fun bookNow() {
        if (resourceItem != null) {
            // The booking is for a single day, so only start_date of the controller's duration is
            // sent, and a missing centre code becomes an empty string.
            val startDate = bookingController.getDuration(activity!!).start_date
            val centreCode = resourceItem?.centreCode.orEmpty()

            // The subscription is kept in apiResponse until either callback runs. The confirm
            // button checks this field, so a second tap during the request does not book twice.
            apiResponse =
                    ApiController.getInstance().createCoworkingBooking(
                            startDate, centreCode
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                showProgress(false)
                                val date = bookingController.getDuration(
                                        activity!!
                                ).start_date
                                val bookingAcknowledgementFlowType = Mixpanel.BookingResourceType.Coworking
                                val city =
                                        TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
                                // Compares the user's client centre id with this centre's id using
                                // Kotlin's nullable equality, so two null ids also count as a
                                // match.
                                val isHomeResource = UserController.getInstance().currentClientInfo?.centreId == centre?.centreId
                                Mixpanel.getInstance().clickCoworkingBookingConfirm(
                                        city?.name.orEmpty(),
                                        centre?.centreName.orEmpty(),
                                        it.coworkingBookingId,
                                        date,
                                        isHomeResource,
                                        resourceItem?.coworkingCentreAvailability?.availability,
                                        entitlementItemList.isNotEmpty(),
                                        isBookAgain
                                )

                                // The acknowledgment screen receives the new booking id and the
                                // resource item. It is started for a result with
                                // FINALIZE_BOOKING_REQUEST so that the result comes back to this
                                // fragment's host.
                                val intent =
                                        Intent(activity, BookingAcknowledgmentActivity::class.java)
                                intent.putExtra(
                                        BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID,
                                        it.coworkingBookingId
                                )
                                intent.putExtra(
                                        "EXTRA_RESOURCE_ITEM",
                                        resourceItem
                                )
                                startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
                                apiResponse = null
                            }, {
                                showProgress(false)
                                val title = getString(R.string.error)
                                // Maps the failure to a message: an HttpException uses the parsed
                                // error body, an UnknownHostException uses the connection error
                                // text, and any other error uses the 500 message.
                                val message = if (it is HttpException)
                                    ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                                else if (it is UnknownHostException)
                                    getString(R.string.connection_error)
                                else
                                    getString(R.string.api_error_500_message)

                                (activity as ResourceDetailActivity).showPrompt(title, message)
                                apiResponse = null
                            })
        } else {
            val title = getString(R.string.error)
            val message = getString(R.string.api_error_500_message)
            (activity as ResourceDetailActivity).showPrompt(title, message)
        }
    }

    /**
     * Sets up the coworking version of the shared confirmation layout. It runs before any
     * entitlement data exists; the lookup started here updates the label when its response
     * arrives.
     */
    override fun constructBookingInfo() {
        requireView().findViewById<BoldTextView>(R.id.resourceDateTimeRowView).text =
                (resources.getString(R.string.booking_date))

        fetchMyEntitlements()

        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility = View.GONE

        (resourceItem)?.let {
            // Only the calendar day is compared, through Date's day, month and year getters. For
            // example, a start at 14:00 and a current time of 09:00 on the same day give true.
            val startDate = getStartDate()
            val today = Date()
            val isBookingDateToday = startDate.date == today.date && startDate.month == today.month && startDate.year == today.year
            // When the item has no availability data, a default CoworkingCentreAvailability object
            // is passed instead of null.
            requireView().findViewById<CoworkingAvailabilityStatusBarView>(R.id.resourceAvailabilityStatusBar)
                .updateCentreAvailability(
                    isBookingDateToday,
                    it.coworkingCentreAvailability ?: CoworkingCentreAvailability()
                )
        }

        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility =
            View.GONE
        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourceIncludedVCRowView).visibility =
            View.GONE
        requireView().findViewById<BookingDetailsRowInfoView>(R.id.resourceTimeRowView).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.bookingConfirmReadPolicyLayout).visibility =
            View.GONE

        requireView().findViewById<LinearLayout>(R.id.meetingRoomConfirmationFooterLayout).visibility =
            View.GONE

        // The confirm button is created in code and appended to ctaButtonFooterContainer rather
        // than taken from the layout.
        val confirmButton =
            CustomButton(activity!!)
        confirmButton.background =
            ContextCompat.getDrawable(requireContext(), R.color.main_blue)
        confirmButton.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        confirmButton.text = resources.getString(R.string.button_confirm)
        // This selector drawable replaces the solid colour background set a few lines above.
        confirmButton.background =
            resources.getDrawable(R.drawable.general_button_bg_selector)
        // The button is enabled only when the centre status is AVAILABLE. For any other status, or
        // a null item, it is disabled and its text turns grey.
        confirmButton.isEnabled =
            resourceItem?.coworkingCentreStatus == ResourceItem.CoworkingCentreStatus.AVAILABLE
        confirmButton.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (!confirmButton.isEnabled) R.color.common_gray else R.color.white
            )
        )
        requireView().findViewById<LinearLayout>(R.id.ctaButtonFooterContainer)
            .addView(confirmButton)
        // A tap is ignored while apiResponse still holds a pending booking call.
        confirmButton.setSafeOnClickListener { if (apiResponse == null) bookNow() }
    }

    override fun updateBooking() {
    }

    override fun getResourceName(): String {
        // Returns an empty string when the item or its centre is missing.
        return resourceItem?.centre?.centreName ?: ""
    }

    /**
     * Besides returning the address, this looks up the centre by its availability centre code and
     * stores it in the centre field, or stores null when no code is present. bookNow later reads
     * that field.
     */
    override fun getLocation(): String {
        centre = resourceItem?.coworkingCentreAvailability?.centreCode?.let {
            TecDatabase.getInstance().getCentreByCentreCode(it)
        }
        return (resourceItem?.coworkingCentreAvailability?.centreAddress ?: "")
    }

    override fun getSeatNumber(): String {
        // A coworking booking is always shown for one guest, using the plural resource with
        // quantity 1.
        return resources.getQuantityString(R.plurals.guests, 1, 1)
    }

    override fun getAmenities(): List<String> {
        // Returns an empty list when there is no availability data, so the caller never receives
        // null.
        return (resourceItem?.coworkingCentreAvailability?.amenities ?: listOf())
    }

    override fun getAmenitiesTitleText(): String {
        return resources.getString(R.string.coworking_features)
    }
}
