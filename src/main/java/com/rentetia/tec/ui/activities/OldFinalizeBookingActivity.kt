/*
 * Shows a confirmation screen for booking one resource, or for editing an existing booking.
 * onCreate reads the resource and an optional booking from the intent extras, binds the views,
 * then hands off to initView. Edit mode is set only by a booking being present. In edit mode the
 * button label changes, the saved remarks are prefilled, and the time window comes from
 * EditBookingHeaderController instead of BookingHeaderController. The window, the 24-hour
 * preference, currencyString and totalPrice together produce the date, time and price texts.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.NumberUtils
import com.rentetia.tec.utils.SharedPrefUtils

import java.text.ParseException
import java.util.Date

class OldFinalizeBookingActivity : BaseActivity() {

    companion object {

        /**
         * Extra key for the booking being edited; a non-null parcel under this key turns on edit
         * mode.
         */
        const val EXTRA_EDIT_BOOKING_RESOURCE = "EXTRA_EDIT_BOOKING_RESOURCE"
        const val EXTRA_IS_EDIT_BOOKING = "EXTRA_IS_EDIT_BOOKING"
    }

    // region Member Variables
    private lateinit var alternativeLayout: LinearLayout
    private lateinit var cancelationMessage1: TextView
    private lateinit var cancelationMessage2: TextView
    private lateinit var cancelationTitle1: TextView
    private lateinit var cancelationTitle2: TextView
    private lateinit var centreNameTV: TextView
    private lateinit var clientRemarksEditText: EditText
    private lateinit var confirmationDate: TextView
    private lateinit var confirmationLayout: LinearLayout
    private lateinit var confirmationPrice: TextView
    private lateinit var confirmationTime: TextView
    private lateinit var divider: View
    private lateinit var localizedNameTV: TextView
    private lateinit var nameTV: TextView
    private lateinit var priceLayout: LinearLayout
    private lateinit var timeLayout: LinearLayout
    private lateinit var typeTV: TextView
    private lateinit var durationAndPriceTextView: TextView
    private lateinit var bookNowButton: TextView
    /**
     * Currency prefix for price texts; while null or empty, updateConfirmationTextView shows no
     * price at all.
     */
    private var currencyString: String? = null
    /**
     * Non-null only in edit mode; isEditBooking and getBookingController both derive from it.
     */
    private var booking: Booking? = null
    private var resource: Resource? = null
    /**
     * Formatted end hour, set in initView and reused by updateConfirmationTextView, so initView
     * must run first.
     */
    private var selectedEndTime: String? = null
    private var selectedStartTime: String? = null
    /**
     * Starts null and is set to 0.0 in initView before the first render, so the first price text
     * formats zero.
     */
    private var totalPrice: Double? = null

    // endregion

    // region Class Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_finalize_booking)

        if (intent != null) {
            // extras!! needs the launching intent to carry an extras bundle; without one this line
            // throws before any view is bound.
            resource = intent.extras!!.getParcelable("EXTRA_RESOURCE_DETAILS")
            booking = intent.extras!!.getParcelable(EXTRA_EDIT_BOOKING_RESOURCE)
        }

        // region Initialize views
        val toolbar = findViewById<Toolbar>(R.id.finalize_booking_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        confirmationDate = findViewById(R.id.finalize_booking_date)
        confirmationTime = findViewById(R.id.finalize_booking_time)
        confirmationPrice = findViewById(R.id.finalize_booking_price)
        clientRemarksEditText = findViewById(R.id.dialog_create_booking_ok_text_request)
        confirmationLayout = findViewById(R.id.finalize_booking_confirmation_layout)
        alternativeLayout = findViewById(R.id.finalize_booking_alternative_layout)
        nameTV = findViewById(R.id.finalize_booking_room_name)
        centreNameTV = findViewById(R.id.finalize_booking_centre_name)
        localizedNameTV = findViewById(R.id.finalize_booking_room_localized_name)
        typeTV = findViewById(R.id.finalize_booking_type)
        cancelationTitle1 = findViewById(R.id.finalize_booking_cancelation_title1)
        cancelationTitle2 = findViewById(R.id.finalize_booking_cancelation_title2)
        cancelationMessage1 = findViewById(R.id.finalize_booking_cancelation_message1)
        cancelationMessage2 = findViewById(R.id.finalize_booking_cancelation_message2)
        timeLayout = findViewById(R.id.finalize_booking_time_layout)
        priceLayout = findViewById(R.id.finalize_booking_price_layout)
        divider = findViewById(R.id.finalize_booking_divider)
        durationAndPriceTextView = findViewById(R.id.finalize_booking_duration_and_price)
        bookNowButton = findViewById(R.id.finalize_booking_book_now)

        // Runs only after every lateinit view above is assigned, because initView writes to them;
        // calling it earlier would throw UninitializedPropertyAccessException.
        initView()
        // endregion Initialize views
    }
    // endregion

    private fun initView() {
        // The label depends on mode: the update text when a booking was passed in, the confirm
        // text otherwise.
        bookNowButton.text = getString(if (isEditBooking) R.string.ordering_update else R.string.button_confirm)
        if (resource != null) {
            nameTV.text = AssetUtils.getResourcesName(this, resource!!)
            typeTV.text = AssetUtils.getResourcesTypeName(this, resource!!)
            // The centre name comes from the local database by the resource's centre id; an
            // unknown id gives a null name, which leaves the text empty.
            centreNameTV.text = TecDatabase.getInstance().getCentreByCentreId(resource!!.centreId)?.name
        }
        // These sections are forced visible here, whatever their visibility in the layout file.
        cancelationTitle1.visibility = View.VISIBLE
        cancelationTitle2.visibility = View.VISIBLE
        cancelationMessage1.visibility = View.VISIBLE
        cancelationMessage2.visibility = View.VISIBLE
        timeLayout.visibility = View.VISIBLE
        priceLayout.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        centreNameTV.visibility = View.VISIBLE
        // In edit mode this window comes from the edit controller; in new-booking mode it comes
        // from the normal one.
        val duration = getBookingController().getDuration(this)
        val dateFormat = DateUtils.getApiFormatWithHours(this)
        var start: Date? = null
        var end: Date? = null
        // If either date string fails to parse, the trace is printed and that date stays null;
        // both calls below then receive the null.
        try {
            start = dateFormat.parse(duration.start_date)
            end = dateFormat.parse(duration.end_date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The stored 24-hour flag defaults to false when it has never been saved, so hours use
        // 12-hour style.
        val is24 = SharedPrefUtils.getBoolean("is_24", false)

        selectedStartTime = DateUtils.getHourString(this@OldFinalizeBookingActivity, start, is24)
        selectedEndTime = DateUtils.getHourString(this@OldFinalizeBookingActivity, end, is24)
        val timeMessage = getString(R.string.upcoming_time_format)
        val confirmationTimeString = String.format(timeMessage, selectedStartTime, selectedEndTime)
        confirmationTime.text = confirmationTimeString
        val sdf = DateUtils.getGeneralLongFormat(this)
        confirmationDate.text = sdf.format(start)
        // updateConfirmationTextView must follow the hour strings above, since it rebuilds the
        // time text from selectedStartTime and selectedEndTime.
        totalPrice = 0.0
        updateConfirmationTextView()
        fetchResourcePricings()

        // region Edit Booking Mode
        if (isEditBooking) {
            // Prefills the remarks saved on the booking; a null value leaves the field empty.
            clientRemarksEditText.setText(booking?.clientRemarks)
        }// endregion

        // Hides the soft keyboard whenever the remarks field loses focus.
        clientRemarksEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> if (!hasFocus) AppUtils.hideKeyboard(this) }

        // One button serves both modes, dispatching on isEditBooking at each click, not at setup.
        bookNowButton.setOnClickListener {
            if (isEditBooking)
                updateBooking()
            else
                bookNow()
        }
    }

    /**
     * Shows progress, then gathers the booking id, resource id, current window and remarks only
     * when both booking and resource are non-null; if either is null, nothing past the progress
     * call happens.
     */
    private fun updateBooking() {
        showProgress(true)
        booking?.let { notNullBooking ->
            resource?.let { notNullResource ->
                val bookingId = notNullBooking.bookingId
                val resourceId = notNullResource.resourceId
                val duration = getBookingController().getDuration(this)
                val startDate: String? = duration.start_date
                val endDate: String? = duration.end_date
                val remarks: String? = clientRemarksEditText.text.toString()

            }

        }

    }

    /**
     * Gathers descriptive values about the resource, its centre city and the current client. It
     * does so only when client info exists, and needs resource to be non-null because of the !!
     * calls.
     */
    private fun mixpanelUpdateBooking() {
        val clientInfo = UserController.getInstance().currentClientInfo

        if (clientInfo != null) {
            val resourceStandardName = AssetUtils.getResourcesTypeBaseName(applicationContext, resource!!)
            val resourceName = AssetUtils.getResourcesBaseName(applicationContext, resource!!)
            val duration = booking?.startDate
            val startDate = getBookingController().currentMeetingLength.start_date
            val resourceOriginalCity = TecDatabase.getInstance().getCentreByCentreId(resource!!.centreId)?.address?.city
            val clientIndustry = clientInfo.industryId
            val clientPosition = clientInfo.type
            val clientCountryOfOrigin = clientInfo.countryOfOrigin
            val clientHomeCentre = TecDatabase.getInstance().getCentreByCentreId(clientInfo.centreId)
            val clientHomeCentreName = clientHomeCentre?.centreName
            // The home city name is looked up only when the home centre was found; otherwise it
            // stays null.
            val clientHomeCityName = clientHomeCentre?.let { TecDatabase.getInstance().getCityByCityId(it.cityId)?.name }

        }
    }

    /**
     * With no resource, shows an error prompt using the generic server-error text instead of
     * starting progress.
     */
    private fun bookNow() {
        if (resource != null) {
            showProgress(true)
            val resourceId = resource!!.resourceId
            val duration = getBookingController().getDuration(this)
            val startDate: String? = duration.start_date
            val endDate: String? = duration.end_date
            val resourceTypeId = resource?.resourceTypeId

            // resourceTypeId is a nullable Int, so a null type also passes this check; only type 4
            // skips reading the VC flag and guest count.
            if (resourceTypeId != 4) {
                val isVC = getBookingController().isVCBooking
                val guestCount = getBookingController().currentGuestCount
            }
            val remarks: String? = clientRemarksEditText.text.toString()

        } else {
            showPrompt(getString(R.string.error), getString(R.string.api_error_500_message))
        }
    }

    /**
     * Collects the same client and resource details as mixpanelUpdateBooking, plus the resource
     * centre. It reads profile centre ids only when the centre, its city, currencyString and
     * totalPrice are all non-null and a client profile exists.
     */
    private fun mixpanelBookingConfirm(price: Double) {
        val clientInfo = UserController.getInstance().currentClientInfo
        if (clientInfo != null) {
            val resourceStandardName = AssetUtils.getResourcesTypeBaseName(applicationContext, resource!!)
            val resourceName = AssetUtils.getResourcesBaseName(applicationContext, resource!!)
            val startDate = getBookingController().currentMeetingLength.start_date
            val resourceCentre = TecDatabase.getInstance().getCentreByCentreId(resource!!.centreId)
            val resourceOriginalCity = resourceCentre?.address?.city
            val clientIndustry = clientInfo.industryId
            val clientPosition = clientInfo.type
            val clientCountryOfOrigin = clientInfo.countryOfOrigin
            val clientHomeCentre = TecDatabase.getInstance().getCentreByCentreId(clientInfo.centreId)
            val clientHomeCentreName = clientHomeCentre?.centreName
            val clientHomeCityName = clientHomeCentre?.let { TecDatabase.getInstance().getCityByCityId(it.cityId)?.name }
            if (resourceCentre != null && resourceOriginalCity != null && currencyString != null && totalPrice != null) {
                val clientProfile = UserController.getInstance().clientProfile
                if (clientProfile != null) {
                    val resourceCentreId = resourceCentre.centreId
                    val centreId = clientProfile.centreId
                }
            }
        }
    }

    /**
     * Shows progress and gathers the client id, time window, VC flag and resource type that a
     * price lookup needs; resourceTypeId is null when no resource was passed.
     */
    private fun fetchResourcePricings() {
        showProgress(true)
        val clientId = UserController.getInstance().getClientId()
        val duration = getBookingController().getDuration(this)
        val startDate: String? = duration.start_date
        val endDate: String? = duration.end_date
        val isVC = getBookingController().isVCBooking
        val resourceTypeId = resource?.resourceTypeId
    }

    /**
     * Recomputed on each read, so it always reflects the current booking field.
     */
    private val isEditBooking: Boolean
        get() = booking != null

    private fun updateConfirmationTextView() {
        val duration = getBookingController().getDuration(this)
        val dateText = DateUtils.getFormattedDuration(this@OldFinalizeBookingActivity, duration.start_date, duration.end_date)
        // When currencyString is null or empty, priceText is "" and the summary ends in "date | ".
        // Otherwise the currency is prefixed to the formatted totalPrice.
        val priceText = if (currencyString.isNullOrEmpty()) "" else currencyString + NumberUtils.formatFloat(currencyString, totalPrice)
        durationAndPriceTextView.text = "$dateText | $priceText"

        // This rebuilds the same time string that initView already set, so calling this method
        // alone keeps the time text in step with the selected hours.
        val timeMessage = getString(R.string.upcoming_time_format)
        val confirmationTimeString = String.format(timeMessage, selectedStartTime, selectedEndTime)

        confirmationTime.text = confirmationTimeString
        confirmationPrice.text = priceText
    }

    /**
     * The if-expression must be typed BookingHeaderController, so the edit controller instance is
     * assignable to that type. Every duration, VC and guest-count read in this class goes through
     * this choice.
     */
    private fun getBookingController(): BookingHeaderController {
        return if (isEditBooking) EditBookingHeaderController.getInstance() else BookingHeaderController.getInstance()
    }
}
