/*
 * Shows the confirmation screen after a booking is created or edited. It reads the outcome,
 * prices, remarks and resource from the launching Intent, fills a fixed layout, and shows or hides
 * rows and messages by resource type and payment outcome. An edited Booking or DayOfficeBooking
 * parcel in the Intent marks an edit, and that choice picks which singleton header and participant
 * controllers supply the time range and attendees and which ones onDestroy resets. The user can
 * add the booking to the device calendar or go back with RESULT_OK; both actions log to Mixpanel
 * first. On every resume, day office bookings are fetched again after a short delay, and a prompt
 * appears if the category changed.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.EditBookingParticipantListController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsPricingView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.AmenitiesAdapter
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem.ResourceItemType.COWORKING
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem.ResourceItemType.DAY_OFFICE
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem.ResourceItemType.HOT_DESK
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem.ResourceItemType.MEETING_ROOM
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import com.rentetia.tec.R
import java.text.DateFormat
import java.text.ParseException
import java.util.Date

/**
 * initView must run before any lateinit view field is read, so onCreate calls it right after
 * setContentView and before anything else touches the views.
 */
class BookingAcknowledgmentActivity : BaseActivity() {

    /**
     * Edited booking passed in by the caller; a non-null value alone makes isEditingBooking true.
     */
    private var booking: Booking? = null
    /**
     * Edited day office booking; when present, its bookingId replaces the id read from the extras.
     */
    private var dayOfficeBooking: DayOfficeBooking? = null

    private lateinit var successAnimationView: LottieAnimationView
    private lateinit var successBookingMessageTextView: TextView
    private lateinit var resourceNameTextView: TextView
    private lateinit var resourcePriceRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceSeatNumberRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceLocationRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceIncludedVCRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceDateRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceTimeRowView: BookingDetailsSmallRowInfoView
    private lateinit var acknowledgmentNotesContainer: LinearLayout
    private lateinit var bookingRemarksTextView: TextView
    private lateinit var bookingDurationAndPriceTextView: TextView
    private lateinit var addToCalendarButton: BoldTextView
    private lateinit var seeMyBookingButton: BoldTextView
    private lateinit var sticky_button_container: LinearLayout
    private lateinit var sticky_notification_container: LinearLayout
    private lateinit var sticky_notification_TextView: BoldTextView

    /**
     * Lottie asset names; the success animation is set first and is swapped for the failure one
     * only on the two failing payment outcomes.
     */
    private val successAnimationJsonFile = "success-animation-gold.json"
    private val failAnimationJsonFile = "failure_animation.json"

    /**
     * Starts as "" but becomes null if the extra is absent; the Mixpanel calls fall back to "" and
     * fetchBookingDetails skips the request when it is null.
     */
    private var bookingId: String? = ""
    private var resourceItem: ResourceItem? = null
    /**
     * Set only by getLocation for HOT_DESK; getEventTitle uses its address when it is non-null and
     * otherwise uses the resource's centre name.
     */
    private var centre: Centre? = null
    /**
     * Compared against the literal "Tentative" to choose the tentative messages and the failure
     * layout for meeting rooms.
     */
    private var bookingStatus: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_acknowledgment)

        bookingId = intent?.getStringExtra(EXTRAS_BOOKING_ID)
        bookingStatus = intent?.getStringExtra(EXTRAS_BOOKING_STATUS)

        // These two parcels use literal keys rather than companion constants, so callers must use
        // the same strings.
        booking = intent?.getParcelableExtra("EXTRA_EDIT_BOOKING_RESOURCE")
        dayOfficeBooking = intent?.getParcelableExtra("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE")
        // A day office edit carries its own id, which wins over EXTRAS_BOOKING_ID.
        dayOfficeBooking?.let {
            bookingId = it.bookingId
        }

        val resourcePrice = intent?.getStringExtra(EXTRAS_BOOKING_ORIGINAL_HOUR_RATE)
        // The discounted rate falls back to "", while the original rate can stay null; both go to
        // the price row unchanged.
        val discountedResourcePrice = intent?.getStringExtra(EXTRAS_BOOKING_FINAL_HOUR_RATE) ?: ""
        resourceItem = intent?.getParcelableExtra("EXTRA_RESOURCE_ITEM")
        val bookingRemarks = intent?.getStringExtra(EXTRAS_BOOKING_REMARKS) ?: ""
        val bookingDurationAndPrice = intent?.getStringExtra(EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE) ?: ""
        val isIncludeVC = intent?.getBooleanExtra(EXTRAS_IS_INCLUDED_VC, false) ?: false

        // Bind the views first, then attach click handlers, because addListener reads the bound
        // button fields.
        initView()
        addListener()

        // Success is the default; the FAIL and FAIL_WITH_COMPANY_PAY branches below replace it
        // before playAnimation runs.
        successAnimationView.setAnimation(successAnimationJsonFile)

        // The payment outcome is matched against the four companion values. Only SUCCESS makes the
        // sticky banner visible; a missing or unknown value leaves the banner as the layout
        // defines it and keeps the success animation.
        if (intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == SUCCESS) {
            sticky_notification_container!!.visibility = View.VISIBLE
            sticky_notification_TextView!!.setText(R.string.booking_payment_success)
        }
        if (intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == SUCCESS_WITH_COMPANY_PAY) {
            sticky_notification_container!!.visibility = View.GONE
            sticky_notification_TextView!!.setText(R.string.booking_payment_success)
        }
        if (intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == FAIL_WITH_COMPANY_PAY) {
            sticky_notification_container!!.visibility = View.GONE
            sticky_notification_container!!.setBackgroundResource(R.color.brownish_grey)
            sticky_notification_TextView!!.setText(R.string.booking_payment_fail)
            successAnimationView!!.setAnimation(failAnimationJsonFile)
        }
        if (intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == FAIL) {
            sticky_notification_container!!.visibility = View.GONE
            sticky_notification_container!!.setBackgroundResource(R.color.brownish_grey)
            sticky_notification_TextView!!.setText(R.string.booking_payment_fail)
            successAnimationView!!.setAnimation(failAnimationJsonFile)
        }
        // The extra coworking message shows only for COWORKING; a null resourceItem falls to else
        // and keeps the layout's default visibility.
        when(resourceItem?.resourceType){
            ResourceItem.ResourceItemType.MEETING_ROOM, ResourceItem.ResourceItemType.HOT_DESK, ResourceItem.ResourceItemType.DAY_OFFICE->{
                findViewById<RegularTextView>(R.id.successCoworkingBookingMessageTextView).visibility = View.GONE
            }
            ResourceItem.ResourceItemType.COWORKING->{
                findViewById<RegularTextView>(R.id.successCoworkingBookingMessageTextView).visibility = View.VISIBLE
            }
            else -> {}
        }

        // Play once rather than repeat, so the animation ends on its final frame.
        successAnimationView.loop(false)
        successAnimationView.playAnimation()
        bookingRemarksTextView.text = bookingRemarks
        bookingDurationAndPriceTextView.text = bookingDurationAndPrice

        // All detail rows are filled only when a resource item was passed; without one, only the
        // top message below is set.
        resourceItem?.let {ri ->
            val resourceName = getResourceName()
            resourceNameTextView.text = resourceName

            val numOfSeats = ri.capacity
            // Seat text by type. Example: a meeting room with capacity 4 formats "4" into its
            // string, and a hot desk uses the guests plural with 4. A day office shows its
            // category range (Medium gives "4-6 "), and coworking always uses the plural for one
            // guest.
            var seatText: String = when (ri.resourceType) {
                MEETING_ROOM -> resources.getString(R.string.booking_num_of_seats_meeting_room, numOfSeats.toString())
                HOT_DESK -> resources.getQuantityString(R.plurals.guests, numOfSeats, numOfSeats)
                DAY_OFFICE ->{
                    val category = resourceItem?.dayOfficeAvailability?.category ?: ""
                    getCategoryDesc(category)
                }
                COWORKING -> resources.getQuantityString(R.plurals.guests, 1, 1)
                else -> resources.getQuantityString(R.plurals.guests, numOfSeats, numOfSeats)
            }
            resourceSeatNumberRowView.setValue(R.drawable.ic_person_small, seatText)

            Log.d(javaClass.name,"resourcePriceRowView: ${discountedResourcePrice} , ${resourcePrice}")
            // The two-price overload receives the discounted value first and the original second;
            // the log just above prints them in the same order.
            resourcePriceRowView.setValue(R.drawable.ic_dollars_small, discountedResourcePrice, resourcePrice)
            resourceLocationRowView.setValue(R.drawable.ic_location_small, getLocation())
            val includesVideoConferenceStr = resources.getString(R.string.includes_video_conference)
            resourceIncludedVCRowView.setValue(R.drawable.ic_video_conference_small, includesVideoConferenceStr)
            // The video conference row shows if the extra flag is set or the edited booking is
            // marked as a VC booking; otherwise it is removed from the layout.
            val isVcBooking = booking?.isVcBooking ?: false
            if (isIncludeVC || isVcBooking) {
                resourceIncludedVCRowView.visibility = View.VISIBLE
            } else {
                resourceIncludedVCRowView.visibility = View.GONE
            }
            // The notes container is hidden when the remarks are empty, so there is no blank
            // block.
            if(bookingRemarks.isEmpty()){
                acknowledgmentNotesContainer.visibility = View.GONE
            }else{
                acknowledgmentNotesContainer.visibility = View.VISIBLE
            }

            // The time range comes from the edit or new-booking header controller, whichever
            // matches isEditingBooking.
            val bookingController = getBookingController()
            val duration = bookingController.getDuration(this)
            val dbDateFormat = DateUtils.getApiFormatWithHours(this)
            var startDate: Date? = null
            var endDate: Date? = null
            // If parsing fails, the stack trace is printed and the start and end dates stay null
            // for the formatting below.
            try {
                startDate = dbDateFormat.parse(duration.start_date)
                endDate = dbDateFormat.parse(duration.end_date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // The 24-hour clock setting is read from shared preferences under "is_24", with
            // 12-hour as the default.
            val uses24hour = SharedPrefUtils.getBoolean("is_24", false)
            val sDate = DateUtils.getHourString(this, startDate, uses24hour)
            val eDate = DateUtils.getHourString(this, endDate, uses24hour)
            // The start and end hour strings are placed into the upcoming_time_format resource,
            // and the date line uses only the start date in the general long format.
            val time = String.format(getString(R.string.upcoming_time_format), sDate, eDate)
            val upcomingDateFormat: DateFormat = DateUtils.getGeneralLongFormat(this)
            val date: String = upcomingDateFormat.format(startDate) ?: ""

            resourceDateRowView.setValue(R.drawable.ic_date_small, date)
            resourceTimeRowView.setValue(R.drawable.ic_time_small, time)
            // Per-type layout: meeting rooms and hot desks show price, time and total; day offices
            // hide price and total but add amenities, attendees and pricing; coworking hides
            // price, time and total.
            when (ri.resourceType) {
                MEETING_ROOM -> {
                    resourcePriceRowView.visibility = View.VISIBLE
                    resourceTimeRowView.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.bookingTotalPriceTextView).visibility = View.VISIBLE
                    bookingDurationAndPriceTextView.visibility = View.VISIBLE
                }
                HOT_DESK -> {
                    resourcePriceRowView.visibility = View.VISIBLE
                    resourceTimeRowView.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.bookingTotalPriceTextView).visibility = View.VISIBLE
                    bookingDurationAndPriceTextView.visibility = View.VISIBLE
                }
                DAY_OFFICE -> {
                    resourcePriceRowView.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.bookingTotalPriceTextView).visibility = View.GONE
                    bookingDurationAndPriceTextView.visibility = View.GONE
                    resourceTimeRowView.visibility = View.VISIBLE
                    val spanCount = 2
                    val gridLayoutManager = GridLayoutManager(this, spanCount)
                    findViewById<RecyclerView>(R.id.resourceAmenitiesRecyclerView).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.resourceAmenitiesRecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                    findViewById<RecyclerView>(R.id.resourceAmenitiesRecyclerView).layoutManager = gridLayoutManager
                    // The only amenity built here is "windows", so the list holds zero or one
                    // entry and the amenities section shows only when hasWindows is true.
                    val isHasWindows = resourceItem?.dayOfficeAvailability?.hasWindows ?: false
                    val amenitiesList = mutableListOf<String>().apply {
                        if (isHasWindows) {
                            add("windows")
                        }
                    }
                    if (amenitiesList.isNotEmpty()) {
                        findViewById<BoldTextView>(R.id.amenitiesTitleTextView).text = resources.getString(R.string.coworking_features)
                        val amenitiesAdapter = AmenitiesAdapter()
                        amenitiesAdapter.setDataList(ArrayList(amenitiesList))
                        findViewById<RecyclerView>(R.id.resourceAmenitiesRecyclerView).adapter = amenitiesAdapter
                        findViewById<LinearLayout>(R.id.amenitiesLayout).visibility = View.VISIBLE
                    } else {
                        // means no amenities is selected, hide the space
                        findViewById<LinearLayout>(R.id.amenitiesLayout).visibility = View.GONE
                    }

                    // The attendee block is built in code as a full-width vertical LinearLayout
                    // with 16dp side margins and 10dp top and bottom margins.
                    val linearLayout = LinearLayout(this)
                    val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val dpToPx16 = AppUtils.dpToPx(16F, this).toInt()
                    val dpToPx10 = AppUtils.dpToPx(10F, this).toInt()
                    params.setMargins(dpToPx16, dpToPx10, dpToPx16, dpToPx10)
                    linearLayout.layoutParams = params
                    linearLayout.orientation = LinearLayout.VERTICAL

                    // A one-pixel-density-scaled divider is placed above the attendee block; its
                    // height is given through minimumHeight because it gets no layout params of
                    // its own.
                    val dayOfficeLine = View(this)
                    dayOfficeLine.minimumHeight = AppUtils.dpToPx(1F, this).toInt()
                    dayOfficeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_gray))

                    val attendees = BoldTextView(this)
                    attendees.setPadding(0, AppUtils.dpToPx(14F, this).toInt(), 0, 0)
                    attendees.text = resources.getString(R.string.day_office_attendees)
                    attendees.setTextColor(ContextCompat.getColor(this, R.color.black))
                    attendees.textSize = 14F

                    val organizer = BoldTextView(this)
                    organizer.setPadding(0, AppUtils.dpToPx(14F, this).toInt(), 0, 0)
                    organizer.text = resources.getString(R.string.day_office_organiser)
                    organizer.setTextColor(ContextCompat.getColor(this, R.color.black))
                    organizer.textSize = 14F

                    val organizerName = RegularTextView(this)
                    organizerName.setTextColor(ContextCompat.getColor(this, R.color.black))
                    // The organiser shown is the current signed-in user, not a field of the
                    // booking; the name is empty when no user is loaded.
                    val currentUser = UserController.getInstance().user
                    organizerName.text = currentUser?.userName ?: ""
                    organizerName.textSize = 14F

                    linearLayout.addView(attendees)
                    linearLayout.addView(organizer)
                    linearLayout.addView(organizerName)

                    // Member and guest sections are added only when their lists are non-empty.
                    // Each name is followed by " \n", so two guests show as two lines plus a
                    // trailing blank line.
                    val tecMemberList = getParticipantList(AddParticipantBaseActivity.ParticipantType.TEC_MEMBER)
                    if(tecMemberList.isNotEmpty()){
                        val tecMember = BoldTextView(this)
                        tecMember.setPadding(0, AppUtils.dpToPx(14F, this).toInt(), 0, 0)
                        tecMember.text = resources.getString(R.string.day_office_tec_member)
                        tecMember.setTextColor(ContextCompat.getColor(this, R.color.black))
                        tecMember.textSize = 14F

                        val tecMemberName = RegularTextView(this)
                        tecMemberName.setTextColor(ContextCompat.getColor(this, R.color.black))
                        tecMemberName.textSize = 14F
                        val sb = StringBuilder()
                        for(participant in tecMemberList){
                            sb.append("${participant.fullName} \n")
                        }
                        tecMemberName.text = sb.toString()

                        linearLayout.addView(tecMember)
                        linearLayout.addView(tecMemberName)
                    }
                    val guestList = getParticipantList(AddParticipantBaseActivity.ParticipantType.GUEST)
                    if(guestList.isNotEmpty()){
                        val guest = BoldTextView(this)
                        guest.setPadding(0, AppUtils.dpToPx(14F, this).toInt(), 0, 0)
                        guest.text = resources.getString(R.string.day_office_guest)
                        guest.setTextColor(ContextCompat.getColor(this, R.color.black))
                        guest.textSize = 14F

                        val guestName = RegularTextView(this)
                        guestName.setTextColor(ContextCompat.getColor(this, R.color.black))
                        guestName.textSize = 14F
                        val sb = StringBuilder()
                        for(participant in guestList){
                            sb.append("${participant.fullName} \n")
                        }
                        guestName.text = sb.toString()
                        linearLayout.addView(guest)
                        linearLayout.addView(guestName)
                    }
                    // The divider and attendee block are added to the seating container after it
                    // is made visible, so they appear below any children the layout already
                    // declares.
                    findViewById<LinearLayout>(R.id.ackSeatingListContainerLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ackSeatingListContainerLayout).addView(dayOfficeLine)
                    findViewById<LinearLayout>(R.id.ackSeatingListContainerLayout).addView(linearLayout)
                    // The pricing view opens the entitlement notes dialog from its notes callback.
                    // It is attached only when the resource carries day office pricing, so the
                    // pricing layout stays hidden otherwise.
                    val bookingDetailsPricingView = BookingDetailsPricingView(this, true, object : BookingDetailsPricingView.BookingDetailsPricingViewListener{
                        override fun onNotesClicked() {
                            showPricingNotesDialog()
                        }
                    })
                    resourceItem?.dayOfficePricing?.let {
                        bookingDetailsPricingView.setPricing(it)
                        findViewById<LinearLayout>(R.id.ackPricingSchemeLayout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ackPricingSchemeLayout).addView(bookingDetailsPricingView)
                    }
                }
                COWORKING -> {
                    resourcePriceRowView.visibility = View.GONE
                    resourceTimeRowView.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.bookingTotalPriceTextView).visibility = View.GONE
                    bookingDurationAndPriceTextView.visibility = View.GONE
                }
                else -> {}
            }

            // hide or show the add to calendar button
            addToCalendarButton.visibility = if (ri.resourceType == HOT_DESK || ri.resourceType == MEETING_ROOM || ri.resourceType == DAY_OFFICE ) {
                // Calendar export is offered for hot desk, meeting room and day office only. The
                // meeting room failure paths below can still hide it.
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        val isEditingBooking = isEditingBooking
        // Message choice: an edit shows the tentative or the update message. A new booking is
        // chosen by type, and meeting rooms also branch on status and payment outcome, which can
        // reveal sticky_button_container and hide the calendar button.
        val bookingDoneMessage = if(isEditingBooking) {
            if(bookingStatus == "Tentative"){
                resources.getText(R.string.booking_success_booked_meeting_room_tentative)
            }else{
                resources.getText(R.string.update_booking_success_message)
            }
        }else {
            when (resourceItem?.resourceType) {
                MEETING_ROOM -> {
                    val isPaymentSuccess = intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS)
                    // A tentative meeting room always hides the sticky banner, and only an
                    // explicit FAIL outcome is treated as failure; any other value gives the
                    // tentative success text.
                    if(bookingStatus == "Tentative"){
                        sticky_notification_container!!.visibility = View.GONE
                        if(isPaymentSuccess == FAIL){
                            sticky_button_container!!.visibility = View.VISIBLE
                            addToCalendarButton.visibility = View.GONE
                            resources.getText(R.string.booking_failure_mesasge)
                        }else{
                            resources.getText(R.string.booking_success_booked_meeting_room_tentative)
                        }
                    }else{
                        // For a non-tentative meeting room, any outcome other than SUCCESS or the
                        // two company-pay values, including a missing extra, shows the failure
                        // message and layout.
                        if(intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == SUCCESS){
                            resources.getText(R.string.booking_success_booked_meeting_room)
                        } else if(intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == SUCCESS_WITH_COMPANY_PAY){
                            sticky_notification_container!!.visibility = View.GONE
                            resources.getText(R.string.meeting_room_success_booked)
                        }else if(intent?.getStringExtra(EXTRAS_IS_PAYMENT_SUCCESS) == FAIL_WITH_COMPANY_PAY){
                            resources.getText(R.string.meeting_room_cancelled_booked)
                        }else{
                            sticky_button_container!!.visibility = View.VISIBLE
                            addToCalendarButton.visibility = View.GONE
                            resources.getText(R.string.booking_failure_mesasge)
                        }

                    }
                }
                HOT_DESK -> {
                    resources.getText(R.string.booking_success_booked_hot_desk)
                }
                // Day office and coworking messages join two resource strings with a newline
                // between them.
                DAY_OFFICE -> {
                    "${resources.getText(R.string.booking_success_booked)} \n ${resources.getText(R.string.day_office)}"
                }
                COWORKING -> {
                    "${resources.getText(R.string.booking_success_booked)} \n ${resources.getText(R.string.booking_coworking)}"
                }
                else -> {
                    resources.getText(R.string.booking_success_booked_meeting_room)
                }
            }
        }

        // The chosen message is parsed as HTML with flags 0, the legacy mode, so markup in the
        // string resources is rendered.
        successBookingMessageTextView.text = HtmlCompat.fromHtml(bookingDoneMessage as String, 0)
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap. Because getButton only
     * works after show(), the positive button's listener is replaced after showing so that it
     * dismisses the dialog explicitly; the null negative text adds no second button.
     */
    private fun showPricingNotesDialog() {
        val ok = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.day_office_entitlement)
        val message = resources.getString(R.string.day_office_entitlement_remark)
        val view = GenericDialogView(this, title, message)
        val dialog: AlertDialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(ok, null)
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(view).show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Copies the controller's list into a new ArrayList, taking it from the edit or new-booking
     * participant controller to match the current mode.
     */
    private fun getParticipantList(participantType: AddParticipantBaseActivity.ParticipantType): ArrayList<BookingParticipant> {
        return if(isEditingBooking) ArrayList<BookingParticipant>(EditBookingParticipantListController.getInstance().getParticipantList(participantType)) else ArrayList<BookingParticipant>(BookingParticipantListController.getInstance().getParticipantList(participantType))
    }

    private fun addListener() {
        addToCalendarButton.setSafeOnClickListener {
            addToCalendar()
        }
        // Logs the resource type, defaulting to MeetingRoom when unknown, then returns RESULT_OK
        // to the caller and closes.
        seeMyBookingButton.setSafeOnClickListener {
            val bookingResourceType = when (resourceItem?.resourceType) {
                MEETING_ROOM -> Mixpanel.BookingResourceType.MeetingRoom
                HOT_DESK -> Mixpanel.BookingResourceType.HotDesk
                COWORKING -> Mixpanel.BookingResourceType.Coworking
                DAY_OFFICE -> Mixpanel.BookingResourceType.DayOffice
                else -> Mixpanel.BookingResourceType.MeetingRoom
            }
            Mixpanel.getInstance().clickSeeMyBookings(bookingResourceType, bookingId ?: "")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Logs the calendar click with the Confirmation location, then opens the system event editor
     * prefilled with the booking's time range.
     */
    private fun addToCalendar() {
        val bookingResourceType = when (resourceItem?.resourceType) {
            MEETING_ROOM -> Mixpanel.BookingResourceType.MeetingRoom
            HOT_DESK -> Mixpanel.BookingResourceType.HotDesk
            COWORKING -> Mixpanel.BookingResourceType.Coworking
            DAY_OFFICE -> Mixpanel.BookingResourceType.DayOffice
            else -> Mixpanel.BookingResourceType.MeetingRoom
        }
        Mixpanel.getInstance().clickAddToCalendar(bookingResourceType, bookingId ?: "", Mixpanel.AddToCalendarLocation.Confirmation)

        val bookingController = getBookingController()
        val duration = bookingController.getDuration(this)
        val dbDateFormat = DateUtils.getApiFormatWithHours(this)
        var startDate: Date
        var endDate: Date
        try {
            startDate = dbDateFormat.parse(duration.start_date)
            endDate = dbDateFormat.parse(duration.end_date)
        } catch (e: ParseException) {
            startDate = Date()
            endDate = Date()
            e.printStackTrace()
        }
        val intent = Intent(Intent.ACTION_EDIT)
        // This MIME type with ACTION_EDIT is the standard way to open a calendar event editor;
        // beginTime and endTime are epoch milliseconds.
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra("beginTime", startDate.time)
        intent.putExtra("allDay", false)
        intent.putExtra("endTime", endDate.time)
        intent.putExtra("title", getEventTitle())
        intent.putExtra("eventLocation", getEventLocation())
        startActivity(intent)
    }

    /**
     * Builds "prefix: address name". For example, a meeting room gives its type label, ": ", the
     * centre text, a space, and the room name. A day office leaves out the name and keeps the
     * trailing space.
     */
    private fun getEventTitle(): String {
        val titlePrefix = when (resourceItem?.resourceType) {
            MEETING_ROOM -> resources.getString(R.string.booking_meeting_room)
            HOT_DESK -> resources.getString(R.string.booking_hot_desk)
            DAY_OFFICE -> resources.getString(R.string.day_office)
            COWORKING -> resources.getString(R.string.coworking)
            else -> ""
        }
        val centreAddress = if (centre != null) centre?.address?.formattedFullAddress else resourceItem?.centre?.centreName ?: ""
        val showResourceName = resourceItem?.resourceType == MEETING_ROOM || resourceItem?.resourceType == HOT_DESK || resourceItem?.resourceType == COWORKING
        return titlePrefix + ": " + centreAddress + " " + if (showResourceName) {
            getResourceName()
        } else {
            ""
        }
    }

    /**
     * Only day offices set a calendar event location; every other type passes "".
     */
    private fun getEventLocation(): String {
        return when (resourceItem?.resourceType) {
            DAY_OFFICE -> {
                resourceItem?.centre?.address?.formattedFullAddress ?: ""
            }
            else -> ""
        }
    }

    /**
     * For meeting rooms and hot desks this expects meetingRoom or resource to be non-null and
     * throws otherwise; day office and coworking fall back to "".
     */
    private fun getResourceName(): String {
        return when (resourceItem?.resourceType) {
            MEETING_ROOM -> AssetUtils.getMeetingRoomName(this, resourceItem!!.meetingRoom!!)
            HOT_DESK -> AssetUtils.getResourcesName(this, resourceItem!!.resource!!)
            DAY_OFFICE -> resourceItem?.getDisplayName(this) ?: ""
            COWORKING -> resourceItem?.centre?.centreName ?: ""
            else -> ""
        }
    }

    /**
     * Looks up a display address by type from the local database or the availability data. The
     * HOT_DESK branch also stores the centre in the centre field, which getEventTitle later reads.
     */
    private fun getLocation(): String {
        return when (resourceItem?.resourceType) {
            MEETING_ROOM -> {
                val centreGroup = TecDatabase.getInstance().getCentreGroupByNewCentreCode(resourceItem?.meetingRoom?.newCentreCode
                        ?: "")
                val locale = LocaleManager.getLocale(resources)
                return centreGroup?.getDisplayAddress(locale) ?: ""
            }
            HOT_DESK -> {
                // A missing centreId is looked up as 0.
                centre = TecDatabase.getInstance()!!.getCentreByCentreId(resourceItem?.centreId ?: 0, LocaleManager.getLocale(resources))
                return centre?.address?.formattedFullAddress ?: ""
            }
            DAY_OFFICE -> {
                val centreV2 = TecDatabase.getInstance()!!.getCentreByCentreCodeV2(resourceItem?.dayOfficeAvailability?.centreCode ?: "")
                centreV2?.address?.formattedFullAddress ?: ""
            }
            COWORKING -> resourceItem?.coworkingCentreAvailability?.centreAddress ?: ""
            else -> ""
        }
    }

    private fun initView() {
        successAnimationView = findViewById(R.id.successAnimationView)
        successBookingMessageTextView = findViewById(R.id.successBookingMessageTextView)
        resourceNameTextView = findViewById(R.id.resourceNameTextView)
        resourceSeatNumberRowView = findViewById(R.id.resourceSeatNumberRowView)
        resourcePriceRowView = findViewById(R.id.resourcePriceRowView)
        resourceLocationRowView = findViewById(R.id.resourceLocationRowView)
        resourceIncludedVCRowView = findViewById(R.id.resourceIncludedVCRowView)
        resourceDateRowView = findViewById(R.id.resourceDateRowView)
        resourceTimeRowView = findViewById(R.id.resourceTimeRowView)
        acknowledgmentNotesContainer = findViewById(R.id.acknowledgmentNotesContainer)
        bookingRemarksTextView = findViewById(R.id.bookingRemarksTextView)
        bookingDurationAndPriceTextView = findViewById(R.id.bookingDurationAndPriceTextView)
        addToCalendarButton = findViewById(R.id.addToCalendarButton)
        seeMyBookingButton = findViewById(R.id.seeMyBookingButton)
        sticky_notification_container = findViewById(R.id.sticky_notification_container)
        sticky_notification_TextView = findViewById(R.id.sticky_notification_text)
        sticky_button_container = findViewById(R.id.sticky_button_container)
    }

    /**
     * Public and recomputed on every read; it is true when either edit parcel was supplied in
     * onCreate.
     */
    val isEditingBooking: Boolean
        get() = booking != null || dayOfficeBooking != null

    /**
     * The edit controller is returned as a BookingHeaderController, so both modes share the
     * getDuration and resetAll calls used here.
     */
    private fun getBookingController(): BookingHeaderController {
        return if (isEditingBooking) EditBookingHeaderController.getInstance() else BookingHeaderController.getInstance()
    }

    /**
     * Clears the participant lists and the header controller for the current mode, so the next
     * booking flow starts from empty singleton state; anything that reads them after this screen
     * closes sees the reset values.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isEditingBooking) {
            EditBookingParticipantListController.getInstance().resetAll()
        } else {
            BookingParticipantListController.getInstance().resetAll()
        }
        getBookingController().resetAll()
    }

    /**
     * Maps the API category name to a label; any value other than "Medium" or "Large", including
     * "", maps to the small label.
     */
    private fun getCategoryName(categoryName: String): String {
        return when (categoryName) {
            "Medium" -> resources.getString(R.string.day_office_medium)
            "Large" -> resources.getString(R.string.day_office_large)
            else -> resources.getString(R.string.day_office_small)
        }
    }

    /**
     * Maps a category to a seat range for the seat row; an unknown or empty category is shown as
     * the small range "1-3 ".
     */
    private fun getCategoryDesc(categoryName: String): String {
        return when (categoryName) {
            "Small" -> resources.getString(R.string.booking_num_of_seats, "1-3 ")
            "Medium" -> resources.getString(R.string.booking_num_of_seats, "4-6 ")
            "Large" -> resources.getString(R.string.booking_num_of_seats, "7+ ")
            else -> resources.getString(R.string.booking_num_of_seats, "1-3 ")
        }
    }

    /**
     * Runs only for day office resources with a non-null id. On success it compares the locally
     * known category with the server's; on a mismatch it updates the name text and prompts the
     * user. Failures are ignored.
     */
    private fun fetchBookingDetails(){
        if(resourceItem?.resourceType === DAY_OFFICE){
            bookingId?.let {
                ApiController.getInstance().getDayOfficeBookingDetails(it, object : ApiCallback<DayOfficeBooking> {
                    override fun success(response: DayOfficeBooking?) {
                        if(resourceItem?.dayOfficeAvailability?.category != response?.dayOfficeCategoryName){
                            resourceNameTextView.text = getCategoryName(response?.dayOfficeCategoryName ?: "")
                            showPrompt(resources.getString(R.string.day_office_has_been_updated), resources.getString(R.string.day_office_requirement_updated))
                        }
                    }
                    override fun failure(apiError: ApiError?) {

                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs 500 ms after every resume, the first one included, on the main thread's Handler.
        Handler().postDelayed({
            fetchBookingDetails()
        }, 500)
    }

    /**
     * Intent extra keys and the four payment outcome values that callers must pass for the
     * branches in onCreate to match.
     */
    companion object {
        val EXTRAS_BOOKING_ID = "EXTRAS_BOOKINGID"
        val EXTRAS_BOOKING_STATUS = "EXTRAS_BOOKING_STATUS"
        val EXTRAS_IS_INCLUDED_VC = "EXTRAS_IS_INCLUDED_VC"
        val EXTRAS_BOOKING_ORIGINAL_HOUR_RATE = "EXTRAS_BOOKING_ORIGINAL_HOUR_RATE"
        val EXTRAS_BOOKING_FINAL_HOUR_RATE = "EXTRAS_BOOKING_FINAL_HOUR_RATE"
        val EXTRAS_BOOKING_REMARKS = "EXTRAS_BOOKING_REMARKS"
        val EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE = "EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE"
        val EXTRAS_IS_PAYMENT_SUCCESS = "EXTRAS_IS_PAYMENT_SUCCESS"
        val SUCCESS = "SUCCESS"
        val SUCCESS_WITH_COMPANY_PAY = "SUCCESS_WITH_COMPANY_PAY"
        val FAIL = "FAIL"
        val FAIL_WITH_COMPANY_PAY = "FAIL_WITH_COMPANY_PAY"
    }
}
