/*
 * Shows the last confirmation step of a day-office booking. It builds the summary rows and the
 * attendee list in code, gets a price quote, and then either creates a new booking or updates an
 * existing one. onViewCreated rebuilds the summary and seating containers, attaches a pricing view
 * and starts fetchBookingPricing. That call's result replaces resourceItem with a priced copy and
 * fills the pricing view and the confirmation text. The participant list comes from the edit
 * controller or the new-booking controller, depending on isEditingBooking(). bookNow and
 * updateBooking are the two submit paths, and both open the acknowledgment screen on success.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.controllers.EditBookingParticipantListController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.DayOfficeBookingPricing
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.retrofit.response.CreateDayOfficeBookingResponse
import com.rentetia.tec.retrofit.response.DayOfficeBookingPricingResponse
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity.ParticipantType
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.BookingDayOfficeSummaryActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsPricingView
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.customviews.NoMatchingResourcesDialogView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.ParseException
import java.util.Date
import retrofit2.HttpException
import retrofit2.Response

/**
 * Day-office version of BookingConfirmFragment. It overrides the hooks for resource name,
 * location, amenities, seat number, info layout and the two submit actions. The per-resource
 * pricing hooks are left empty because the price comes from the day-office pricing request started
 * in onViewCreated.
 */
class BookingConfirmDayOfficeSummaryFragment : BookingConfirmFragment() {
    /**
     * Assigned in onViewCreated before fetchBookingPricing is called, and written again by
     * updatePricing. Reading it before onViewCreated runs would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var pricingDetailsView: BookingDetailsPricingView

    /**
     * Falls back to an empty string when resourceItem or its dayOfficeAvailability is null, so the
     * title never shows "null".
     */
    override fun getResourceName(): String = resourceItem?.dayOfficeAvailability?.getCategoryName(requireActivity()) ?: ""

    /**
     * A member function, so it needs an existing instance to call it, but it returns a separate
     * new fragment. The literal keys "EXTRA_RESOURCE_ITEM" and
     * "EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE" are the same ones put on the acknowledgment intents
     * below. dayOfficeBooking may be null for a new booking.
     */
    fun newInstance(
        msg: String,
        resourceItem: ResourceItem?,
        bookingRemarks: String?,
        dayOfficeBooking: DayOfficeBooking?,
        isBookAgain: Boolean
    ): BookingConfirmDayOfficeSummaryFragment {
        val fragment = BookingConfirmDayOfficeSummaryFragment()
        val args = Bundle()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        args.putParcelable("EXTRA_RESOURCE_ITEM", resourceItem)
        args.putParcelable(
            "EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE",
            dayOfficeBooking
        )
        args.putString(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, bookingRemarks)
        args.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = args
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Empties the summary container first, so only the header, category title and four rows
        // built below appear in it.
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout).removeAllViews()

        val summaryLabelTextView = HeaderTextView(context!!)

        summaryLabelTextView.setPadding(
            0,
            AppUtils.dpToPx(15F, context!!).toInt(),
            0,
            AppUtils.dpToPx(15F, context!!).toInt()
        )

        summaryLabelTextView.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.main_blue
            )
        )

        summaryLabelTextView.textSize = 24F

        summaryLabelTextView.text =
            resources.getString(R.string.day_office_booking_summary)

        val seatDetailsLabelTextView = HeaderTextView(context!!)

        seatDetailsLabelTextView.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.black
            )
        )

        seatDetailsLabelTextView.textSize = 22F
        // Same category name as getResourceName(), shown as the second heading under the summary
        // label.
        seatDetailsLabelTextView.text =
            resourceItem?.dayOfficeAvailability?.getCategoryName(activity!!) ?: ""

        val dateRowInfoView = BookingDetailsSmallRowInfoView(context!!)
        val timeRowInfoView = BookingDetailsSmallRowInfoView(context!!)
        val seatRowInfoView = BookingDetailsSmallRowInfoView(context!!)
        val locationRowInfoView = BookingDetailsSmallRowInfoView(context!!)

        // start_date and end_date are strings in the API date-with-hours format. If either fails
        // to parse, the ParseException is only printed and the remaining Date stays null, while
        // the code below still formats the values.
        val duration = bookingController.getDuration(activity!!)
        val bookingDateFormat =
            DateUtils.getApiFormatWithHours(activity!!)

        var bookingStartTime: Date? = null
        var bookingEndTime: Date? = null

        try {
            bookingStartTime = bookingDateFormat.parse(duration.start_date)
            bookingEndTime = bookingDateFormat.parse(duration.end_date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The "is_24" preference picks the clock style for both times. When the key is unset it
        // defaults to false, so a 12-hour string is produced.
        val is24Hour: Boolean = SharedPrefUtils.getBoolean("is_24", false)

        val startTimeStr = DateUtils.getHourString(activity!!, bookingStartTime, is24Hour)
        val endTimeStr = DateUtils.getHourString(activity!!, bookingEndTime, is24Hour)
        val timeFormat = getString(R.string.upcoming_time_format)
        // The format string takes two arguments, start then end. For example, 09:00 and 17:00 fill
        // its two placeholders in that order.
        val bookedTimeStr = String.format(timeFormat, startTimeStr, endTimeStr)

        val dateFormatter: DateFormat =
            DateUtils.getGeneralLongFormat(activity!!)
        val bookedDateString: String = dateFormatter.format(bookingStartTime) ?: ""

        // Written to the inherited bookingDate and bookingTime fields as well as shown in the
        // rows, so the base class sees the same formatted values that are displayed.
        bookingDate = bookedDateString
        dateRowInfoView.setValue(R.drawable.ic_date_small, bookingDate)

        bookingTime = bookedTimeStr
        timeRowInfoView.setValue(R.drawable.ic_time_small, bookingTime)

        // getSeatNumber() and getLocation() are this class's overrides further down, so the seat
        // and location rows use the day-office lookups.
        seatRowInfoView.setValue(R.drawable.ic_person_small, getSeatNumber())

        locationRowInfoView.setValue(R.drawable.ic_location_small, getLocation())

        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout)
            .addView(summaryLabelTextView)
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout)
            .addView(seatDetailsLabelTextView)
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout).addView(
            dateRowInfoView
        )
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout).addView(
            timeRowInfoView
        )
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout).addView(
            seatRowInfoView
        )
        requireView().findViewById<LinearLayout>(R.id.summaryContainerLayout).addView(
            locationRowInfoView
        )

        // Vertical holder for the attendee section, with 16dp side margins and 10dp top and bottom
        // margins converted to pixels.
        val seatingListLayout = LinearLayout(context)
        val seatingListLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        seatingListLayoutParams.setMargins(
            AppUtils.dpToPx(16F, context!!).toInt(),
            AppUtils.dpToPx(10F, context!!).toInt(),
            AppUtils.dpToPx(16F, context!!).toInt(),
            AppUtils.dpToPx(10F, context!!).toInt()
        )
        seatingListLayout.layoutParams = (seatingListLayoutParams)
        seatingListLayout.orientation = LinearLayout.VERTICAL

        // A 1dp grey line added above the attendee section in the seating container.
        val sepConfirmRulesView = View(context)
        sepConfirmRulesView.minimumHeight = AppUtils.dpToPx(1F, context!!).toInt()
        sepConfirmRulesView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.common_gray))

        val tecAttendeesHeading = BoldTextView(context!!)
        tecAttendeesHeading.setPadding(0, AppUtils.dpToPx(14F, context!!).toInt(), 0, 0)
        tecAttendeesHeading.text = resources.getString(R.string.day_office_attendees)
        tecAttendeesHeading.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        tecAttendeesHeading.textSize = 14F

        // The organiser heading and name are always added. The name is the current user's
        // userName, or an empty string when there is no user.
        val organiser = BoldTextView(context!!)
        organiser.setPadding(0, AppUtils.dpToPx(14F, context!!).toInt(), 0, 0)
        organiser.text = resources.getString(R.string.day_office_organiser)
        organiser.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        organiser.textSize = 14F

        val organiserName = RegularTextView(context!!)
        organiserName.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        organiserName.text = UserController.getInstance().user?.userName ?: ""
        organiserName.textSize = 14F

        seatingListLayout.addView(tecAttendeesHeading)
        seatingListLayout.addView(organiser)
        seatingListLayout.addView(organiserName)

        // Only participants of the member type are taken here. Guests are read separately below,
        // so each type gets its own heading.
        val tecParticipantList = getParticipantList(AddParticipantBaseActivity.ParticipantType.TEC_MEMBER)

        // The heading and value are added only for a non-empty list. Each name is followed by "
        // \n", so two members produce two lines of text plus a trailing newline.
        if (tecParticipantList != null && tecParticipantList.isNotEmpty()) {
            val tecMember = BoldTextView(context!!)
            tecMember.setPadding(0, AppUtils.dpToPx(14F, context!!).toInt(), 0, 0)
            tecMember.text = resources.getString(R.string.day_office_tec_member)
            tecMember.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            tecMember.textSize = 14F

            val tecMemberValue = RegularTextView(context!!)
            tecMemberValue.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            tecMemberValue.textSize = 14F

            val builderList = StringBuilder()
            for (attendeeName in tecParticipantList) {
                builderList.append(attendeeName.fullName + " \n")
            }

            tecMemberValue.text = builderList.toString()

            seatingListLayout.addView(tecMember)
            seatingListLayout.addView(tecMemberValue)
        }

        val guestParticipantList = getParticipantList(ParticipantType.GUEST)

        // Same pattern as the member block: the guest heading and names appear only when at least
        // one guest participant exists.
        if (guestParticipantList != null && guestParticipantList.isNotEmpty()) {
            val guestAttendees = BoldTextView(context!!)
            guestAttendees.setPadding(0, AppUtils.dpToPx(14F, context!!).toInt(), 0, 0)
            guestAttendees.text = resources.getString(R.string.day_office_guest)
            guestAttendees.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            guestAttendees.textSize = 14F

            val guestAttendeesValue = RegularTextView(context!!)
            guestAttendeesValue.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            guestAttendeesValue.textSize = 14F

            val builderList = StringBuilder()
            for (guestName in guestParticipantList) {
                builderList.append(guestName.fullName + " \n")
            }

            guestAttendeesValue.text = builderList.toString()

            seatingListLayout.addView(guestAttendees)
            seatingListLayout.addView(guestAttendeesValue)
        }

        // The seating container is made visible here, then gets the separator followed by the
        // attendee layout, in that order.
        requireView().findViewById<LinearLayout>(R.id.seatingListContainerLayout).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.seatingListContainerLayout)
            .addView(sepConfirmRulesView)
        requireView().findViewById<LinearLayout>(R.id.seatingListContainerLayout)
            .addView(seatingListLayout)

        // The pricing view reports a tap on its notes through this listener, which opens the
        // entitlement dialog.
        val listener = object : BookingDetailsPricingView.BookingDetailsPricingViewListener {
            override fun onNotesClicked() {
                showPricingNotesDialog()
            }
        }

        pricingDetailsView = BookingDetailsPricingView(context!!, listener)
        val pricingSchemeLayout = requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout)
        pricingSchemeLayout.addView(pricingDetailsView)

        // Called last because updatePricing writes into pricingDetailsView, which must already be
        // assigned and attached when the response arrives.
        fetchBookingPricing()
    }

    /**
     * Asks the API for a day-office price using the controller's duration, the centre code (empty
     * if resourceItem is null) and the current participant list. When dayOfficeBooking is set, its
     * bookingId is also sent. The request runs on the io scheduler and delivers on the main
     * thread. On success it hands the response to updatePricing. On failure it picks a message by
     * error type and shows it through the host activity. Both branches clear apiResponse after
     * handling.
     */
    private fun fetchBookingPricing() {
        val duration: Duration = bookingController.getDuration(activity!!)
        val startDateTime = duration.start_date
        val endDateTime = duration.end_date

        val centreCode: String = resourceItem?.centreCode ?: ""
        val categoryName = resourceItem?.dayOfficeAvailability?.category

        // While editing, participants come from the edit controller, otherwise from the
        // new-booking controller. Both controllers are singletons shared with the participant
        // screens.
        val participantList: List<BookingParticipant> = if (isEditingBooking())
            EditBookingParticipantListController.getInstance().getParticipantList()
        else
            BookingParticipantListController.getInstance().getParticipantList()

        apiResponse = ApiController.getInstance().getDayOfficeBookingPricing(
            centreCode,
            startDateTime,
            endDateTime,
            participantList,
            if (dayOfficeBooking != null) dayOfficeBooking?.bookingId else null
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: DayOfficeBookingPricingResponse ->
                    showProgress(false)

                    updatePricing(result)

                    apiResponse = null
                }
            ) { error ->
                showProgress(false)

                val title = getString(R.string.error)
                var errorMessage = ""

                // An HTTP error's body is parsed into ApiError to get the server's message. A
                // failed host lookup shows the connection-error text, and every other failure
                // shows the generic server-error text.
                if (error is HttpException) {
                    val response: Response<*>? = error.response()
                    val jsonBody = ApiError(response?.errorBody())
                    errorMessage = jsonBody.getErrorMessage(activity!!)
                } else if (error is UnknownHostException) {
                    errorMessage = getString(R.string.connection_error)
                } else {
                    errorMessage = getString(R.string.api_error_500_message)
                }

                (activity as BookingDayOfficeSummaryActivity).showPrompt(title, errorMessage)

                apiResponse = null
            }
    }

    /**
     * Wraps the response in DayOfficeBookingPricing with the centre's currency code, or an empty
     * string if none is found. The quote is also stored back into resourceItem.
     */
    private fun updatePricing(result: DayOfficeBookingPricingResponse) {
        val currencyCode = getResourceItemCurrencyCode() ?: ""
        val pricing = DayOfficeBookingPricing(currencyCode, result)

        // resourceItem is rebuilt only when one exists. The copy keeps the same availability and
        // the same centre, or a default Centre() if that is null, and adds the pricing. The
        // rebuilt item is what bookNow and updateBooking later put on the acknowledgment intent.
        if (resourceItem != null) {
            resourceItem =
                ResourceItem(
                    resourceItem?.dayOfficeAvailability,
                    resourceItem?.centre ?: Centre(),
                    pricing
                )
        }

        (pricingDetailsView as BookingDetailsPricingView).setPricing(pricing)

        // The confirmation text gets the grand total as a Double together with the same currency
        // code shown in the pricing view.
        updateConfirmationTextView(currencyCode, pricing.grandTotal.toDouble())
    }

    // Uses the centre's country currency, falling back to the user's currency
    private fun getResourceItemCurrencyCode(): String? {
        // Each step can return null: no centre code, no centre row, no country code or no country
        // row. Any null stops the chain. For example, if the centre is found but its country is
        // not in the database, the user's currency code is returned instead.
        val code = resourceItem?.centreCode?.let {
            TecDatabase.getInstance().getCentreByCentreCodeV2(it)?.countryCode
        }?.let {
            TecDatabase.getInstance().getCountryByCountryCodeV2(it)?.defaultCurrencyCode
        }
        return code ?: (UserController.getInstance().currencyCode)
    }

    /**
     * Copies the controller's list into a new ArrayList. The no-matching dialog uses only its
     * size, so changes to the copy do not reach the controller.
     */
    private fun getParticipantList(): ArrayList<BookingParticipant> {
        return if (isEditingBooking())
            ArrayList(EditBookingParticipantListController.getInstance().getParticipantList())
        else
            ArrayList(BookingParticipantListController.getInstance().getParticipantList())
    }


    /**
     * Same source choice as above, but filtered to a single participant type. onViewCreated uses
     * it to build the separate member and guest sections.
     */
    private fun getParticipantList(participantType: ParticipantType): ArrayList<BookingParticipant> {
        return if (isEditingBooking())
            ArrayList(EditBookingParticipantListController.getInstance().getParticipantList(
                participantType
            ))
        else
            ArrayList(
                BookingParticipantListController.getInstance().getParticipantList(
                    participantType
                )
            )
    }

    /**
     * Creates a new day-office booking from the current duration, the centre code, the resource
     * name, the new-booking participant list, the special-requests text and the window flag. If
     * resourceItem is null, no request is sent and the generic error prompt is shown.
     */
    override fun bookNow() {
        if (resourceItem != null) {
            val duration: Duration = bookingController.getDuration(activity!!)
            val startDate = duration.start_date
            val endDate = duration.end_date

            val centreCode: String = resourceItem?.centreCode ?: ""
            val name: String = resourceItem?.getName(activity!!) ?: ""

            apiResponse =
                ApiController.getInstance().createDayOfficeBooking(
                    centreCode,
                    name,
                    startDate,
                    endDate, BookingParticipantListController.getInstance()
                        .getParticipantList(),
                    (requireView().findViewById<View>(R.id.specialRequestsEditText) as TextInputEditText).text.toString(),
                    resourceItem?.dayOfficeAvailability?.hasWindows,
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: CreateDayOfficeBookingResponse ->
                        showProgress(false)

                        val selectedCityId =
                            UserController.getInstance().currentClientInfo?.centreId
                        // Marks the booking as in the primary city when the current client's
                        // centreId equals this centre's centreId. When both are null, this is also
                        // true.
                        val isPrimaryCity = selectedCityId == centre?.centreId

                        val bookedSeatCount =
                            bookingController.currentGuestCount

                        // The last argument is false here and true in updateBooking, which
                        // separates new bookings from edits in the analytics event. The seat count
                        // comes from the controller's currentGuestCount.
                        Mixpanel.getInstance().clickDayOfficeBookingConfirm(
                            name,
                            resourceItem?.getCityName() ?: "",
                            resourceItem?.centreName ?: "",
                            result.dayOfficeBookingId,
                            startDate,
                            bookedSeatCount,
                            isPrimaryCity,
                            resourceItem?.dayOfficeAvailability?.hasWindows,
                            false
                        )

                        // The acknowledgment screen gets the new booking id, the resource item (by
                        // now carrying pricing, if the quote has arrived) and the remarks. It is
                        // started for a result under MainActivity.FINALIZE_BOOKING_REQUEST.
                        val intent = Intent(
                            activity,
                            BookingAcknowledgmentActivity::class.java
                        )

                        intent.putExtra(
                            BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID,
                            result.dayOfficeBookingId
                        )
                        intent.putExtra(
                            "EXTRA_RESOURCE_ITEM",
                            resourceItem as Parcelable?
                        )
                        intent.putExtra(
                            BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS,
                            bookingRemarks
                        )

                        startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)

                        apiResponse = null
                    },
                        { error ->
                            showProgress(false)

                            val title = getString(R.string.error)
                            val errorMessage: String
                            // errorApiError stays null unless the failure is an HTTP error, so
                            // network and other errors always lead to the prompt and never to the
                            // no-matching dialog.
                            var errorApiError: ApiError? = null

                            if (error is HttpException) {
                                val response: Response<*>? = error.response()
                                val jsonBody = ApiError(response?.errorBody())
                                errorApiError = jsonBody
                                errorMessage = jsonBody.getErrorMessage(activity!!)
                            } else if (error is UnknownHostException) {
                                errorMessage = getString(R.string.connection_error)
                            } else errorMessage =
                                getString(R.string.api_error_500_message)

                            // The server code NoMatchingDayOffices opens the dialog that offers to
                            // adjust the attendee count instead of showing a plain error.
                            if (errorApiError?.code == ApiError.ERROR_CODE.NoMatchingDayOffices.name) {
                                showNoMatchingDayOfficesDialog()
                            } else {
                                (activity as BookingDayOfficeSummaryActivity).showPrompt(
                                    title,
                                    errorMessage
                                )
                            }

                            apiResponse = null
                        })
        } else {
            val title: String = getString(R.string.error)
            val errorMessage: String
            errorMessage = getString(R.string.api_error_500_message)
            (activity as BookingDayOfficeSummaryActivity).showPrompt(
                title,
                errorMessage
            )
        }
    }

    /**
     * Copying the property into a local val allows smart-casting to non-null. When no booking is
     * being edited, the method does nothing. Unlike bookNow, it reports through an ApiCallback
     * instead of an Rx subscription, so apiResponse is not set. It sends the edit controller's
     * participant list.
     */
    override fun updateBooking() {
        val dayOfficeBooking = dayOfficeBooking
        if (dayOfficeBooking != null) {
            val duration: Duration = bookingController.getDuration(activity!!)
            val startDate = duration.start_date
            val endDate = duration.end_date

            val centreCode: String = resourceItem?.centreCode ?: ""
            val name: String = resourceItem?.getName(activity!!) ?: ""

            val callback: ApiCallback<String?> = object : ApiCallback<String?> {
                // On success it logs the same analytics event as bookNow with the existing
                // bookingId and the edit flag true. It then opens the acknowledgment screen with
                // the resource item, the original booking and the special-requests text.
                override fun success(response: String?) {
                    val cityResult =
                        TecDatabase.getInstance().getCityByCityId(
                            centre?.cityId ?: 0
                        )

                    val selectedCityId: Int? =
                        UserController.getInstance().currentClientInfo?.centreId
                    val isPrimaryCity: Boolean = selectedCityId == centre?.centreId

                    val bookedSeatCount: Int =
                        bookingController.currentGuestCount

                    Mixpanel.getInstance().clickDayOfficeBookingConfirm(
                        name,
                        resourceItem?.getCityName() ?: "",
                        resourceItem?.centreName ?: "",
                        dayOfficeBooking.bookingId,
                        startDate,
                        bookedSeatCount,
                        isPrimaryCity,
                        resourceItem?.dayOfficeAvailability?.hasWindows,
                        true
                    )

                    val intent = Intent(
                        activity,
                        BookingAcknowledgmentActivity::class.java
                    )

                    intent.putExtra(
                        "EXTRA_RESOURCE_ITEM",
                        resourceItem as Parcelable?
                    )
                    intent.putExtra(
                        "EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE",
                        this@BookingConfirmDayOfficeSummaryFragment.dayOfficeBooking as Parcelable?
                    )
                    intent.putExtra(
                        BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS,
                        requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text as CharSequence?
                    )

                    startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
                }

                override fun failure(error: ApiError?) {
                    // The prompt is shown only while the fragment still has a context. A null
                    // ApiError produces an empty message.
                    val context = context
                    if (context != null) {
                        val title = getString(R.string.error)
                        val errorMessage = error?.getErrorMessage(context) ?: ""

                        (activity as BookingDayOfficeSummaryActivity).showPrompt(
                            title,
                            errorMessage
                        )
                    }
                }
            }

            ApiController.getInstance().updateDayOfficeBooking(
                dayOfficeBooking.bookingId,
                centreCode,
                name,
                startDate,
                endDate,
                EditBookingParticipantListController.getInstance().getParticipantList(),
                (requireView().findViewById<View>(R.id.specialRequestsEditText) as TextInputEditText).text.toString(),
                resourceItem?.dayOfficeAvailability?.hasWindows,
                callback
            )
        }
    }

    /**
     * Looks up the centre by the availability's centre code, or an empty code when it is missing.
     * Returns its formatted full address, or an empty string if any step is null.
     */
    override fun getLocation(): String {
        return TecDatabase.getInstance().getCentreByCentreCodeV2(
            resourceItem?.dayOfficeAvailability?.centreCode ?: ""
        )?.address?.formattedFullAddress ?: ""
    }

    /**
     * Only an explicit true gives a "windows" entry. Both false and null give an empty list.
     */
    override fun getAmenities(): List<String> {
        return if (resourceItem?.dayOfficeAvailability?.hasWindows == true)
            listOf("windows")
        else
            emptyList()
    }

    /**
     * When resourceItem is null or has no seat number, this falls back to the singular form of the
     * guests plural with quantity 1.
     */
    override fun getSeatNumber(): String {
        return resourceItem?.getSeatNumber(context!!) ?: resources.getQuantityString(
            R.plurals.guests,
            1,
            1
        )
    }

    override fun getAmenitiesTitleText(): String {
        return resources.getString(R.string.coworking_features)
    }

    /**
     * No-op because day-office pricing is loaded by fetchBookingPricing rather than per resource.
     */
    override fun fetchResourcePricings() {
        return
    }

    /**
     * No-op for the same reason: this screen has no per-room pricing lookup.
     */
    override fun getPricingsByResourceId(
        clientId: String,
        roomCode: String,
        isVCBooking: Boolean,
        startDate: String,
        endDate: String
    ) {
        return
    }

    /**
     * Sets the shared confirmation layout for a day office. It hides the generic price row, the
     * date-time container, the input container, the status bar and the video-conference row. It
     * shows the policy section, the pricing area, the time row and the footer.
     */
    override fun constructBookingInfo() {
        requireView().findViewById<BoldTextView>(R.id.resourceDateTimeRowView)
            .setText(resources.getString(R.string.booking_date_n_time))

        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility =
            View.GONE

        requireView().findViewById<LinearLayout>(R.id.bookingDateTimeContainer).visibility =
            View.GONE

        requireView().findViewById<TextInputLayout>(R.id.editTextContainer).visibility = View.GONE

        // The special-request section and remarks text are shown only when bookingRemarks has
        // text. A null or empty value hides both.
        if (bookingRemarks.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility =
                View.GONE

            requireView().findViewById<RegularTextView>(R.id.bookingRemarksTextView).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility =
                View.VISIBLE

            requireView().findViewById<RegularTextView>(R.id.bookingRemarksTextView).visibility =
                View.VISIBLE

            requireView().findViewById<RegularTextView>(R.id.bookingRemarksTextView)
                .setText(bookingRemarks ?: "")
        }

        requireView().findViewById<LinearLayout>(R.id.bookingConfirmReadPolicyLayout).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout).visibility =
            View.VISIBLE

        requireView().findViewById<CoworkingAvailabilityStatusBarView>(R.id.resourceAvailabilityStatusBar).visibility =
            View.GONE

        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility =
            View.GONE

        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourceIncludedVCRowView).visibility =
            View.GONE

        requireView().findViewById<BookingDetailsRowInfoView>(R.id.resourceTimeRowView).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.meetingRoomConfirmationFooterLayout).visibility =
            View.VISIBLE
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it, offering to update the
     * attendee count after a NoMatchingDayOffices error. Cancel finishes the host activity without
     * setting a result.
     */
    private fun showNoMatchingDayOfficesDialog() {
        val cancelBtnLabel = resources.getString(R.string.button_cancel)
        val updateBtnLabel = resources.getString(R.string.ordering_update)

        // Participants plus the organiser
        val noMatchingResourcesDialogView = NoMatchingResourcesDialogView(
            activity!!,
            getParticipantList().size + 1
        )

        val alertDialog = MaterialAlertDialogBuilder(activity!!)
            .setPositiveButton(updateBtnLabel, null)
            .setNegativeButton(cancelBtnLabel) { dialog, which ->
                activity?.finish()
            }
            .setCancelable(false)
            .setView(noMatchingResourcesDialogView)
            .show()

        // The listener is attached after show() because getButton only returns the button once the
        // dialog exists. Update recomputes the count, logs it, writes it to currentGuestCount,
        // sets RESULT_NO_MATCHING_DAY_OFFICE and finishes the activity.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                val recommendedGuestCount =
                    getParticipantList().size + 1
                Mixpanel.getInstance()
                    .attendeeUpdate(recommendedGuestCount, isEditingBooking())
                alertDialog.dismiss()
                bookingController.currentGuestCount = recommendedGuestCount
                activity?.setResult(ResourceDetailActivity.RESULT_NO_MATCHING_DAY_OFFICE)
                activity?.finish()
            }
    }

    /**
     * Shows the entitlement notes in a dialog that cannot be dismissed by tapping outside it. OK
     * is its only button and only dismisses it.
     */
    private fun showPricingNotesDialog() {
        val okBtnLabel = resources.getString(R.string.button_ok)
        val dialogTitle = resources.getString(R.string.day_office_entitlement)
        val dialogBody = resources.getString(R.string.day_office_entitlement_remark)

        val genericDialogView = GenericDialogView(activity!!, dialogTitle, dialogBody)

        val alertDialog = MaterialAlertDialogBuilder(activity!!)
            .setPositiveButton(okBtnLabel, null)
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(genericDialogView)
            .show()

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                alertDialog.dismiss()
            }
    }
}
