/*
 * Shows one event space's photos and details, collects an enquiry for it and sends that enquiry to
 * the backend. onCreate loads the centre and event space from TecDatabase using the intent extras,
 * then wires the calendar, the guests spinner and the enquiry form, and starts a profile fetch.
 * The date, time and attendee dialogs fill selectedDate, selectedStartTime, selectedEndTime,
 * currentDuration and numOfAttendees, and each confirm calls updateSubmitButtonStatus to gate the
 * submit button. Submitting validates the input and sends the enquiry email; only after the email
 * succeeds does it post a web-to-lead request, whose success shows a toast and closes the screen.
 * updateDateLabel, onTimeUpdated, getStartTime and getEndTime all overwrite the single myCalendar
 * instance, so a value read from it must be taken right after it is set.
 */
package com.rentetia.tec.ui.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.kyleduo.switchbutton.SwitchButton
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.qhutch.elevationimageview.ElevationImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.EventSpacesBookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.EventSpaceEnquiryItem
import com.rentetia.tec.model.SaleForceLead
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.customviews.BookingDateFilterDialogView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.BookingFilterTextField
import com.rentetia.tec.ui.customviews.BookingOptionFilterDialogView
import com.rentetia.tec.ui.customviews.BookingTimeFilterDialogView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.TimeSelectionBottomSheetFragment
import com.rentetia.tec.ui.fragments.adapters.EventSpaceCustomSpinnerArrayAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import java.math.BigInteger
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the bottom sheet listener so that the sheet opened from the time selector reports the
 * user's choice back through onTimeUpdated.
 */
class EventSpaceDetailActivity : UserBaseActivity(),
    TimeSelectionBottomSheetFragment.TimeSelectionBottomSheetFragmentListener {

    /**
     * Intent extra keys: callers pass the centre id as an Int and the event space id as a String.
     */
    companion object {
        const val EXTRA_CENTRE_ID = "EXTRA_CENTRE_ID"
        const val EXTRA_EVENT_SPACE_ID = "EXTRA_EVENT_SPACE_ID"
    }

    /**
     * Stays null when the intent lacks EXTRA_CENTRE_ID, and then no event space is looked up.
     */
    private var eventSpaceId: String? = null
    /**
     * Label of the chosen attendee option. It is null until the attendee dialog returns a value,
     * and the submit button stays disabled while it is null.
     */
    private var numOfAttendees: String? = null
    /**
     * Stays 0 when the intent has no centre extra, and the centre lookup then runs with id 0.
     */
    private var centreId = 0
    private var clientPhoneNumber: String? = null
    private var eventSpace: EventSpace? = null
    private var centre : Centre? =  null
    private var isRequiredFnB = false
    /**
     * Index the guests spinner is set to when it is created.
     */
    var attendeeSelectedPosition = 0

    /**
     * Only their time-of-day parts are used: getStartTime and getEndTime join them to
     * selectedDate. Both must be non-null before submit is enabled.
     */
    private var selectedStartTime: Date? = null
    private var selectedEndTime: Date? = null
    /**
     * Built by updateTimeSelection. submitEnquiry treats a null value as "no time chosen".
     */
    private var currentDuration: Duration? = null
    /**
     * Null means no date has been chosen, and getSelectedDate then falls back to the current
     * moment.
     */
    private var selectedDate: Date? = null


    private lateinit var guestsSpinnerAdapter: EventSpaceCustomSpinnerArrayAdapter
    lateinit var guestsSpinner: Spinner

    /**
     * Shared scratch calendar. updateDateLabel, onTimeUpdated, getStartTime and getEndTime each
     * overwrite its fields.
     */
    private lateinit var myCalendar: Calendar
    private lateinit var calendarView: MaterialCalendarView

    private lateinit var photoSlider: SliderLayout
    private lateinit var photoSliderIndicator: PagerIndicator
    private lateinit var photoImageView: ImageView
    private lateinit var imageProgressBar: ProgressBar

    private lateinit var resourceNameTextView : TextView
    private lateinit var resourceSeatNumberRowView : BookingDetailsSmallRowInfoView
    private lateinit var bookingSizeRowView : BookingDetailsSmallRowInfoView
    private lateinit var resourceLocationRowView : BookingDetailsSmallRowInfoView
    private lateinit var submitEnquiryButton: CustomButton

    private lateinit var titleTextView: BarTitleTextView
    private lateinit var bookingEnquiryFormContainer: LinearLayout

    private lateinit var bookingDateFilterView: BookingFilterTextField
    private lateinit var bookingTimeFilterView: BookingFilterTextField
    private lateinit var bookingAttendeeFilterView: BookingFilterTextField
    private lateinit var bookingFnbFilterView: BookingFilterTextField
    private lateinit var additionalNotesInputField : EditProfileTextInputView

    /**
     * The order matters here. The views are found before any listener or helper touches them,
     * initEnquiryForm creates the filter views that the submit path reads, and
     * updateSubmitButtonStatus runs last because it needs submitEnquiryButton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_space_details)

        // Both extras are read only when the centre extra is present. A missing event space extra
        // becomes an empty string, not null.
        if (intent.hasExtra(EXTRA_CENTRE_ID)) {
            eventSpaceId = intent.extras?.getString(EXTRA_EVENT_SPACE_ID) ?: ""
            centreId = intent.extras!!.getInt(EXTRA_CENTRE_ID)
        }

        centre = TecDatabase.getInstance().getCentreByCentreId(centreId)
        // The lookup still runs with an empty id. eventSpace can therefore be null, and every
        // later read of it goes through a null-safe call.
        eventSpaceId?.let { eventSpaceId ->
            eventSpace = TecDatabase.getInstance().getEventSpaceByEventSpaceId(eventSpaceId)
        }

        bookingEnquiryFormContainer = findViewById(R.id.bookingEnquiryFormContainer)

        titleTextView = findViewById(R.id.event_spaces_title)
        photoSlider = findViewById(R.id.product_detail_slider)
        photoSliderIndicator = findViewById(R.id.custom_indicator)
        photoImageView = findViewById(R.id.product_image)
        imageProgressBar = findViewById(R.id.image_progress_bar)
        resourceNameTextView = findViewById(com.tec.tec.R.id.resourceNameTextView)
        resourceSeatNumberRowView = findViewById(R.id.resourceSeatNumberRowView)
        bookingSizeRowView = findViewById(R.id.bookingSizeRowView)
        resourceLocationRowView = findViewById(R.id.resourceLocationRowView)
        submitEnquiryButton = findViewById(R.id.button_submit_enquiry)

        calendarView = findViewById(R.id.new_booking_calendar_view)

        myCalendar = Calendar.getInstance()

        calendarView.setArrowColor(Color.BLACK)
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        // The inline calendar starts hidden, and the date selector frame below toggles it.
        calendarView.visibility = View.GONE
        // Preselects the day after now: 86400000 ms is 24 hours added to the current time.
        calendarView.setSelectedDate(Date(myCalendar.time.time + (86400000)))

        // Picking a day stores it in selectedDate, writes the date_tv label and hides the calendar
        // again. This path does not call updateSubmitButtonStatus.
        calendarView.setOnDateChangedListener { widget, date, selected ->
            changeCalendarDate(date)
            calendarView.visibility = View.GONE
        }
        // Must run after calendarView is assigned. It limits the selectable days to the range
        // computed in setupCalendarMinMaxDate.
        setupCalendarMinMaxDate()

        findViewById<FrameLayout>(R.id.date_selector_layout).setOnClickListener {
            if (calendarView.visibility == View.VISIBLE) {
                calendarView.visibility = View.GONE
            } else {
                calendarView.visibility = View.VISIBLE
            }
        }

        // Opens the bottom sheet using the start and end strings held by the shared
        // EventSpacesBookingHeaderController. Both must already be set, because the !! assertions
        // throw on null. The sheet answers through onTimeUpdated.
        findViewById<FrameLayout>(R.id.time_selector_layout).setOnClickListener {
            val start_date: String? =
                EventSpacesBookingHeaderController.getInstance().currentMeetingLength.start_date
            val end_date: String? =
                EventSpacesBookingHeaderController.getInstance().currentMeetingLength.end_date

            val fragment = TimeSelectionBottomSheetFragment().newInstance(start_date!!, end_date!!, false)

            fragment.setTimeSelectionBottomSheetFragmentListener(this)
            fragment.show(supportFragmentManager, "Custom Bottom Sheet")
        }

        findViewById<SwitchButton>(R.id.event_spaces_fnb_switch_button).setOnCheckedChangeListener { buttonView, isChecked ->
            isRequiredFnB = isChecked
        }

        findViewById<ElevationImageView>(R.id.eventDetailsBackButton).setElevationDp(12f)
        findViewById<ElevationImageView>(R.id.eventDetailsBackButton).setTranslucent(true)

        findViewById<ElevationImageView>(R.id.eventDetailsBackButton).setOnClickListener {
            finish()
        }

        guestsSpinnerAdapter = EventSpaceCustomSpinnerArrayAdapter(
            this,
            R.layout.custom_spinner_item
        )

        // The spinner and the attendee dialog both list event_spaces_guests_options, so their
        // positions refer to the same labels.
        guestsSpinnerAdapter.addAll(resources.getStringArray(R.array.event_spaces_guests_options).toList())
        guestsSpinner = findViewById(R.id.guests_spinner)
        guestsSpinner!!.adapter = guestsSpinnerAdapter

        guestsSpinner!!.setSelection(attendeeSelectedPosition)
        // The selection listener is attached inside a posted runnable, after the setSelection call
        // above, rather than straight away.
        guestsSpinner!!.post { guestsSpinner!!.onItemSelectedListener = GuestsSpinnerItemSelectedListener(this) }

        // loadResourceDetail also binds the submit click handler, so it must run before the user
        // can interact with the button.
        loadResourceDetail()

        initEnquiryForm()

        // The profile is fetched only for a logged-in user, and its result only fills
        // clientPhoneNumber.
        val userId = UserController.getInstance().userId

        if (userId != null) {
            fetchUserProfile(userId)
        }

        // Starts disabled, because no date, time or attendee count has been chosen yet.
        updateSubmitButtonStatus()
    }

    /**
     * Builds the five form rows in code and appends them in display order: date, time, attendees,
     * food and beverage, then notes. The first three rows open dialogs. The food and beverage row
     * is never listened to; sendEmail and getComments read its checkbox directly.
     */
    private fun initEnquiryForm() {

        bookingDateFilterView = BookingFilterTextField(this)
        bookingDateFilterView.setTitle(getString(R.string.booking_date), R.drawable.speed_dial_bookings, R.string.booking_choose_date)

        bookingTimeFilterView = BookingFilterTextField(this)
        bookingTimeFilterView.setTitle(getString(R.string.booking_time), R.drawable.ic_time, R.string.booking_choose_time)

        bookingAttendeeFilterView = BookingFilterTextField(this)
        bookingAttendeeFilterView.setTitle(getString(R.string.booking_attendees), R.drawable.ic_person, R.string.booking_anticipated_attendees)

        bookingFnbFilterView = BookingFilterTextField(this)
        bookingFnbFilterView.setTitle(getString(R.string.booking_food_n_beverage), R.drawable.icon_fnb, R.string.booking_food_n_beverage_requirements, true)

        additionalNotesInputField = EditProfileTextInputView(this)
        additionalNotesInputField.setEditable(true).setTitleValue(R.string.booking_other_requirements, "", 2, false )
        additionalNotesInputField.setHint(R.string.booking_other_special_requirements)
        additionalNotesInputField.showTextCounter(false)

        bookingEnquiryFormContainer.addView(bookingDateFilterView)
        bookingEnquiryFormContainer.addView(bookingTimeFilterView)
        bookingEnquiryFormContainer.addView(bookingAttendeeFilterView)
        bookingEnquiryFormContainer.addView(bookingFnbFilterView)
        bookingEnquiryFormContainer.addView(additionalNotesInputField)

        bookingDateFilterView.setOnClickListener {
            showDateOptionDialog()
        }

        bookingTimeFilterView.setOnClickListener {
            showTimeOptionDialog()
        }

        bookingAttendeeFilterView.setOnClickListener {
            showSeatOptionDialog()
        }
    }

    /**
     * Opens the date dialog. Dates can be picked from 24 hours after now up to one year after now,
     * and the dialog starts at the current selection or today.
     */
    private fun showDateOptionDialog() {

        val okButton = resources.getString(R.string.button_confirm)
        val cancelButton = resources.getString(R.string.button_cancel)

        val date = Date()
        val c = Calendar.getInstance()
        c.time = date

        val startDateMinAllowDays = BigInteger("604800000") // 7 days
        val startMinDate = Date((c.timeInMillis - startDateMinAllowDays.toLong()))
        var startDateEnabled = Date().after(startMinDate)
        val maxDiffStartDate = BigInteger("31556952000") // one year

        // 24 * 60 * 60 * 1000 = 86400000 ms, so the earliest allowed pick is exactly one day after
        // now. The latest adds 31556952000 ms.
        val minStartDate = c.timeInMillis + (24 * 60 * 60 * 1000)
        val maxStartDate = c.timeInMillis + (maxDiffStartDate).toLong()

        val customView = BookingDateFilterDialogView(this, getSelectedDate(), minStartDate ,maxStartDate)

        // The buttons get null listeners so the real positive handler can be installed after
        // show(), since getButton only returns the buttons of a shown dialog. A listener set this
        // way replaces the automatic dismiss, which is why dismiss is called explicitly.
        val dialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(okButton, null)
            .setNegativeButton(cancelButton, null)
            .setView(customView)
            .show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {

            // If the view returns null, selectedDate stays null and submit stays disabled, while
            // the label shows today's date.
            selectedDate = customView.getSelectedDate()

            updateDate(selectedDate ?: Date())
            dialog.dismiss()
            updateSubmitButtonStatus()
        }
    }

    /**
     * Opens the time dialog, seeded with the default slot from setupInitialDates and with the
     * chosen date.
     */
    private fun showTimeOptionDialog() {
        val okButton = resources.getString(R.string.button_confirm)
        val cancelButton = resources.getString(R.string.button_cancel)

        // When currentDuration already exists, setupInitialDates writes into that same object.
        // Opening this dialog therefore replaces its stored start and end strings before the user
        // confirms anything.
        val duration = setupInitialDates()

        val customView = BookingTimeFilterDialogView(this, duration, selectedDate, false)

        val dialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(okButton, null)
            .setNegativeButton(cancelButton, null)
            .setView(customView)
            .show()

        // Called after show(), once the custom view is part of the displayed dialog.
        customView.moveToSelectedTime()

        customView.setListener(BookingTimeListener(dialog))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Confirming turns the chosen start string and minute count into currentDuration,
            // selectedStartTime and selectedEndTime, and updates the time row.
            updateTimeSelection(customView.getStartTime(), customView.getDuration())
            dialog.dismiss()
            updateSubmitButtonStatus()
        }
    }

    /**
     * Computes the default slot for the time dialog: the next half-hour boundary on the following
     * day, ending after the stored duration. For example, at 14:40 with a stored duration of 3,
     * the slot runs from 15:00 to 16:30 tomorrow.
     */
    private fun setupInitialDates() : Duration {
        // The local name shadows the field. With a non-null field, the same object is modified and
        // returned; otherwise a fresh Duration is used.
        val currentDuration = currentDuration ?: Duration()

        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        // Rounds up to the next half hour: 14:10 becomes 14:30, and 14:40 becomes 15:00. At 23:40
        // the hour becomes 24, and the lenient Calendar rolls that over to 00:00 of the next day.
        if (minute >= 30) {
            calendar[Calendar.HOUR_OF_DAY] = hour + 1
            calendar[Calendar.MINUTE] = 0
        } else if (minute < 30) {
            calendar[Calendar.MINUTE] = 30
        } else {
            calendar[Calendar.HOUR_OF_DAY] = hour + 1
            calendar[Calendar.MINUTE] = 0
        }
        calendar[Calendar.SECOND] = 0

        // A 23:30 start is pushed to 00:00 of the following day, so a call made at 23:10 ends up
        // at midnight.
        if (calendar[Calendar.HOUR_OF_DAY] == 23 && calendar[Calendar.MINUTE] >= 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            calendar[Calendar.MINUTE] = 0
        }

        // The slot always lands one calendar day after the rounded time.
        calendar.add(Calendar.DATE, 1)
        val date = calendar.time
        currentDuration.start_date = DateUtils.apiFormatWithHours.format(date)

        // The stored duration is halved: the whole part gives hours, and a half adds 30 minutes.
        // For example, 3 gives 1.5, which is 1 hour plus 30 minutes; 4 gives 2.0, which is 2 hours
        // plus 0 minutes.
        val durationFloat: Float = currentDuration.duration / 2f
        var duration = durationFloat.toInt()
        var subDuration = 30

        // A rounded start of exactly 23:00 ignores the stored duration and ends 30 minutes later.
        if (calendar[Calendar.HOUR_OF_DAY] == 23 && calendar[Calendar.MINUTE] == 0) {
            duration = 0
            subDuration = 30
        } else {
            if (durationFloat - duration > 0) {
                duration = durationFloat.toInt()
                subDuration = 30
            } else {
                duration = durationFloat.toInt()
                subDuration = 0
            }
        }

        calendar.add(Calendar.HOUR_OF_DAY, duration)
        calendar.add(Calendar.MINUTE, subDuration)

        val date2 = calendar.time
        currentDuration.end_date = DateUtils.apiFormatWithHours.format(date2)

        return currentDuration
    }

    /**
     * Turns a start-time string and a length in minutes into currentDuration and the selected
     * start and end times, then writes the time row label.
     */
    fun updateTimeSelection(startTime: String, duration: Int) {

        Log.d(javaClass.name, "customView.getStartTimeAndDuration: $startTime , $duration")

        val date: Date = DateUtils.parseTimeStringFormat(startTime)
        val currentC = Calendar.getInstance()
        currentC.time = date

        // endDate is the start plus the minutes, so 10:00 plus 90 gives 11:30. It is only logged
        // here.
        currentC.add(Calendar.MINUTE, duration)
        val endDate = currentC.time

        val startTimeDate = Date()

        val startHour: Int = date.hours
        val startMin: Int = date.minutes

        // The final assignments leave startTimeDate at 00:00:00 of today. Its formatted string
        // becomes the first Duration argument.
        startTimeDate.hours = startHour
        startTimeDate.minutes = startMin
        startTimeDate.hours = 0
        startTimeDate.minutes = 0
        startTimeDate.seconds = 0

        // Duration receives the start string, the parsed start date and the minute count. Its
        // start_date and end_date are parsed below.
        currentDuration = Duration(DateUtils.getDateTimeString(this, startTimeDate), date, duration)

        Log.d(javaClass.name, "customView.getStartTimeAndDuration: $date , $endDate")
        Log.d(javaClass.name,"customView.getStartTimeAndDuration: " + DateUtils.getDateTimeString(this, startTimeDate))

        val dateFormatter = DateUtils.getApiFormatWithHours(this)

        // A ParseException is only printed. If end_date fails to parse, the new start is paired
        // with the previous end.
        try {
            selectedStartTime = dateFormatter.parse(currentDuration?.start_date)
            selectedEndTime = dateFormatter.parse(currentDuration?.end_date)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The "is_24" preference picks 24-hour or 12-hour labels, and defaults to 12-hour.
        val is24Hour: Boolean = SharedPrefUtils.getBoolean("is_24", false)

        val startTimeString: String = DateUtils.getHourString(this, selectedStartTime, is24Hour)
        val endTimeString: String = DateUtils.getHourString(this, selectedEndTime, is24Hour)

        val timeString = resources.getString(R.string.time_string, startTimeString, endTimeString)
        updateTime(timeString)
    }

    /**
     * Opens the attendee picker over the same options list as the spinner, with numOfAttendees
     * preselected.
     */
    private fun showSeatOptionDialog() {

        val okButton = resources.getString(R.string.button_ok)
        val cancelButton = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.booking_attendees)

        val seats = resources.getStringArray(R.array.event_spaces_guests_options).toList()

        val customView = BookingOptionFilterDialogView(this, title , seats, numOfAttendees)

        val dialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(okButton, null)
            .setNegativeButton(cancelButton, null)
            .setView(customView)
            .show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {

            // A null result clears numOfAttendees, which leaves the row label unchanged but
            // disables submit on the status update below.
            numOfAttendees = customView.getSelectedSeatNumber()
            numOfAttendees?.let { updateSeatNumber(it) }
            dialog.dismiss()
            updateSubmitButtonStatus()
        }
    }

    /**
     * Formats the date with the app's general long date format and shows it in the date row.
     */
    private fun updateDate(selectedDate: Date) {

        val dateString = DateUtils.getGeneralLongFormat(this).format(selectedDate.time)
        bookingDateFilterView.setValue(dateString)
    }

    private fun updateTime(timeString: String) {
        bookingTimeFilterView.setValue(timeString)
    }

    private fun updateSeatNumber(seatNumber: String) {
        bookingAttendeeFilterView.setValue(seatNumber)
    }

    private fun changeCalendarDate(date: CalendarDay) {
        updateDateLabel(date)
    }

    /**
     * Stores the picked day in selectedDate and writes the date_tv label. It also copies the
     * widget's selected year, month and day into myCalendar through Calendar.set(year, month,
     * day).
     */
    private fun updateDateLabel(date: CalendarDay) {
        selectedDate = date.date

        val cal: Calendar = GregorianCalendar.getInstance()
        cal.time = selectedDate
        val year: Int = calendarView.getSelectedDate().year
        val month: Int = calendarView.getSelectedDate().month
        val day: Int = calendarView.getSelectedDate().day
        myCalendar[year, month] = day
        val sdf = DateUtils.getGeneralLongFormat(this)

        findViewById<TextView>(R.id.date_tv).text = sdf.format(date.date.time)
    }

    /**
     * Submit is enabled only when the date, start, end and attendee count are all non-null. Food
     * and beverage and the notes are optional.
     */
    private fun updateSubmitButtonStatus() {
        submitEnquiryButton.isEnabled = selectedDate != null && selectedStartTime != null && selectedEndTime != null && numOfAttendees != null
    }

    //Get fields
    private fun getSelectedDate() : Date {
        // Falls back to the current moment when no date has been chosen.
        return selectedDate ?: Date()
    }

    private fun getAdditionalNotes() : String {
        return additionalNotesInputField.value
    }

    /**
     * Fills the name, location, capacity and size rows, builds the photo gallery and binds the
     * submit button. With a null eventSpace, only the name and address rows are set, both to empty
     * strings.
     */
    @SuppressLint("SetTextI18n")
    private fun loadResourceDetail() {

        resourceNameTextView.text = eventSpace?.getDisplayName(this) ?: ""
        val address = eventSpace?.getEventSpaceAddress() ?: ""
        resourceLocationRowView.setValue(R.drawable.ic_location_small, address)

        eventSpace?.let {
            val typeString = it.getEventSpaceCapacity(this) ?: ""
            val sizeString = it.getEventSpaceSize() ?: ""

            resourceSeatNumberRowView.setValue(R.drawable.ic_person_small, typeString)
            bookingSizeRowView.setValue(R.drawable.ic_square_foot, sizeString)

            val photoList = it.photoUrls
            // A null or empty photo list skips initPhotoSlider, so the image views keep their
            // layout defaults.
            if (!photoList.isNullOrEmpty()) {
                initPhotoSlider(ArrayList(photoList))
            }
        }

        var typeface: Typeface? = null
        // If the font asset cannot be loaded, typeface stays null and the button falls back to the
        // default typeface.
        try {
            typeface = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
        } catch (e: Exception) {
            Log.e(javaClass.name, "Could not get typeface: " + e.message)
        }
        submitEnquiryButton.typeface = typeface
        submitEnquiryButton.setSafeOnClickListener {
            submitEnquiry()
        }
    }

    /**
     * Checks the input before sending. If a check fails, an error prompt is shown and nothing is
     * sent; otherwise control passes to sendEmail.
     */
    private fun submitEnquiry() {

        // Disabled first so repeated taps cannot send a second enquiry. The request callbacks,
        // an unsent enquiry, or the next updateSubmitButtonStatus call, turn it back on.
        submitEnquiryButton.isEnabled = false

        // Only the first missing item is reported, and a missing date takes priority over a
        // missing time. The attendee count is not checked here, because sendEmail falls back to
        // the first option.
        val errorMessage: String? = when {
            selectedDate == null -> {
                getString(R.string.please_select)  + getString(R.string.criteria_date)
            }
            currentDuration == null -> {
                getString(R.string.please_select) + getString(R.string.criteria_time)
            }
            else -> {
                null
            }
        }

        errorMessage?.let {
            val title = getString(R.string.error)
            showPrompt(title, errorMessage)
            return
        }

        sendEmail()
    }

    /**
     * The enquiry email goes first, and the lead is created only after it succeeds. Progress is
     * hidden when the email fails, when nothing is sent, or in the lead callbacks. Nothing is
     * sent when profileId or eventSpaceId is null or empty.
     */
    private fun sendEmail() {
        // Progress is shown before the id check, so the else branch below has to hide it again.
        showProgress(true)

        var receiverEmail:String? = null

        val userId = UserController.getInstance().userId

        if (userId != null) {
            val user = TecDatabase.getInstance().getUserByUserId(userId)
            receiverEmail = user?.userEmail
        }

        val profileId = UserController.getInstance().profileId
        val eventSpaceId = eventSpaceId
        // Missing start or end times become midnight of the chosen day through getStartTime and
        // getEndTime, and a missing date becomes now.
        val selectedDate = DateUtils.parseDateFormat(selectedDate ?: Date())
        val startTime = DateUtils.parseTimeFormat(getStartTime())
        val endTime = DateUtils.parseTimeFormat(getEndTime())
        // A null attendee count falls back to the first entry of event_spaces_guests_options.
        val numOfAttendees = numOfAttendees ?: resources.getStringArray(R.array.event_spaces_guests_options)[0]
        val fnbRequirement =  bookingFnbFilterView.isCheckboxChecked()

        val additionalNotes = additionalNotesInputField.value.trim()

        // The analytics event fires before the request, whether or not the request later succeeds.
        updateEnquiryMixpanel(numOfAttendees, fnbRequirement)


        if (!profileId.isNullOrEmpty() && !eventSpaceId.isNullOrEmpty()) {

            ApiController.getInstance().sendEventSpaceEnquiryEmail(profileId, eventSpaceId, selectedDate, startTime, endTime, numOfAttendees, fnbRequirement, additionalNotes, object : ApiCallback<String> {
                // On success, control moves to createSFLead, whose callbacks then hide progress
                // and re-enable the button.
                override fun success(message: String?) {
                    createSFLead()
                }

                override fun failure(apiError: ApiError?) {

                    val title = getString(R.string.error)
                    val message = getString(R.string.connection_error)

                    showProgress(false)
                    submitEnquiryButton.isEnabled = true
                    showPrompt(title, message)
                }
            })
        } else {
            showProgress(false)
            submitEnquiryButton.isEnabled = true
        }
    }

    /**
     * Builds a SaleForceLead from the user's name, company, phone and email, the centre's city and
     * country, and the comments text, then posts it through callWeb2Lead.
     */
    private fun createSFLead() {

        val name = userName
        val company = userCompanyName
        val phone = userPhoneNumber
        val email = userEmail
        var country = ""
        var city = ""
        // The lookup goes centre, then city, then country. Country stays empty when its lookup
        // fails while city is still filled in, and both stay empty when there is no centre or
        // city.
        centre?.let {
            val db_city = TecDatabase.getInstance().getCityByCityId(it.cityId)

            db_city?.let {
                val db_country = TecDatabase.getInstance().getCountryByCountryId(it.countryId)

                if(db_country != null) country = db_country.name
                city = db_city.name
            }
        }

        val comments = getComments()
        val enquiryItem = EventSpaceEnquiryItem(name, company, phone, email, country, city, comments)
        val lead = SaleForceLead(enquiryItem)

            // Both callbacks hide progress and re-enable submit. Success shows a toast and
            // finishes; failure shows GenericDialog with the ApiError message, which is null when
            // apiError is null.
            ApiController.getInstance().callWeb2Lead(lead, object : ApiCallback<String> {
                override fun success(message: String?) {
                    showProgress(false)
                    submitEnquiryButton.isEnabled = true

                    showAlertMessage(getString(R.string.thank_you), getString(R.string.event_space_enquiry_received))
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)
                    submitEnquiryButton.isEnabled = true
                    val args = Bundle()
                    args.putString(
                        "title",
                        getString(R.string.error)
                    )
                    args.putString(
                        "message",
                        apiError?.getErrorMessage(this@EventSpaceDetailActivity)
                    )
                    val dialog = GenericDialog()
                    dialog.arguments = args
                    dialog.show(supportFragmentManager, javaClass.name)
                }
            })
    }

    /**
     * For example, floor 3 gives "3F", and a null floor or event space gives "".
     */
    private fun getEventSpaceFloor(eventSpace: EventSpace?) : String {
        val floor = eventSpace?.getEventSpaceFloor()
        return if (floor != null) "${floor}F" else ""
    }

    /**
     * Builds the plain-text lead comments from the same values sendEmail uses, with a blank line
     * between fields. The result reads "Client is interested in booking an event space at
     * <centre>", then Date, Time, Attendees, Food & Beverage as Yes or No, and Additional Notes.
     */
    private fun getComments() : String {
        val centreName = centre?.centreName ?: ""
        val selectedDate = DateUtils.parseDateFormat(selectedDate ?: Date())
        val startTime = DateUtils.parseTimeFormat(getStartTime())
        val endTime = DateUtils.parseTimeFormat(getEndTime())
        val numOfAttendees = numOfAttendees ?:  resources.getStringArray(R.array.event_spaces_guests_options)[0]
        val fnbRequirement =  if(bookingFnbFilterView.isCheckboxChecked()) "Yes" else "No"
        val additionalNotes = additionalNotesInputField.value.trim()

        val message1 = "Client is interested in booking an event space at $centreName" + "\n\n"
        val message2 = "Date: $selectedDate" + "\n\n"
        val message3 = "Time: $startTime - $endTime " + "\n\n"
        val message4 = "Attendees: $numOfAttendees" + "\n\n"
        val message5 = "Food & Beverage: $fnbRequirement" + "\n\n"
        val message6 = "Additional Notes: $additionalNotes"

        return  message1 + message2 + message3 + message4 + message5 + message6
    }

    /**
     * Sends the submit analytics event only when client info exists and the event space's centre,
     * that centre's city, the date and both times are all known.
     */
    private fun updateEnquiryMixpanel(numOfAttendees : String, isRequiredFnB : Boolean) {

        val clientInfo: Client? = UserController.getInstance().currentClientInfo

        if (clientInfo != null) {
            // bizCentre is null when eventSpace is null, which skips the analytics event.
            val bizCentre: Centre? = eventSpace?.let { TecDatabase.getInstance().getCentreByCentreId(it.centreId) }
            val biz: String? = bizCentre?.address?.city
            val industryId = clientInfo.industryId
            val accType = clientInfo.type

            val origin = clientInfo.countryOfOrigin

            // homeBranch becomes "centre name, city name", or just the centre name when the city
            // lookup fails.
            var homeBranch: String? = null
            val clientCentre: Centre? =
                TecDatabase.getInstance()
                    .getCentreByCentreId(clientInfo.centreId)

            if (clientCentre != null) {
                homeBranch = clientCentre.centreName
                val homeCity: City? = TecDatabase.getInstance()
                    .getCityByCityId(clientCentre.cityId)
                if (homeCity != null) {
                    homeBranch += ", ${homeCity.name}"
                }
            }
            if (bizCentre != null && biz != null && selectedDate != null && selectedStartTime != null && selectedEndTime != null) {
                val clientProfile = UserController.getInstance().clientProfile

                if (clientProfile != null) {
                    val bizLocation = bizCentre.centreId
                    val homeLocation = clientProfile.centreId?.toInt()
                }

                // A null centre name is sent as "". The start and end come from getStartTime and
                // getEndTime, so they carry the chosen date.
                Mixpanel.getInstance().clickSubmitEventSpaceEnquiry(biz, bizCentre.centreName ?: "", eventSpace?.getEventSpaceType(), getStartTime(), getEndTime(),
                    numOfAttendees, isRequiredFnB)
            }
        }
    }

    /**
     * Shows the message as a short toast centred on screen, then finishes the activity.
     * runOnUiThread keeps both steps on the UI thread.
     */
    private fun showAlertMessage(title: String, message: String) {

        runOnUiThread {
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            finish()
        }
    }

    /**
     * Fetches the profiles for this user and keeps the first one's phone number. An empty body or
     * a failure leaves clientPhoneNumber unchanged.
     */
    private fun fetchUserProfile(userId: String) {

        ApiController.getInstance().getUserProfile(userId, object : Callback<List<UserProfile>> {
            override fun onResponse(call: Call<List<UserProfile>>, response: Response<List<UserProfile>>) {

                if (!response.body().isNullOrEmpty()) {
                    val list: List<UserProfile>? = response.body()
                    val userProfile: UserProfile? = list?.get(0)
                    clientPhoneNumber = userProfile?.userPhoneNumber
                }
            }

            override fun onFailure(call: Call<List<UserProfile>>, t: Throwable) {
            }
        })
    }

    /**
     * Derives a display name from the part of an email address before "@". For example,
     * "first_last@host" yields "first last", which is then passed to AppUtils.capitalize.
     */
    private fun formatReceiverName(receiverEmail: String): String {
        val nameSubStrings =
            receiverEmail.split("@").toTypedArray()
        return if (!nameSubStrings.isNullOrEmpty()) AppUtils.capitalize(
            nameSubStrings[0].replace(
                "_",
                " "
            )
        ) else ""
    }

    /**
     * Called by the bottom sheet. It rebuilds the start and end from the calendar's selected day
     * and the sheet's positions, stores them in EventSpacesBookingHeaderController, then reads
     * them back through getDuration to set the selected times and the time_tv label. It does not
     * set currentDuration, so submitEnquiry still sees a missing time unless the time dialog has
     * run.
     */
    override fun onTimeUpdated(startTime: String, endTime: String, startTimePos: Int, endTimePos: Int, selectedDuration : String) {

            val year: Int = calendarView.getSelectedDate().year
            val month: Int = calendarView.getSelectedDate().month
            val day: Int = calendarView.getSelectedDate().day
            // DateUtils maps the start position to an hour and minute, and maps endTimePos to a
            // whole number of hours.
            val hour: Int = DateUtils.getStartHoursFromHourPosition(startTimePos)
            val min: Int = DateUtils.getStartMinutesFromHourPosition(startTimePos)

            val duration: Int = DateUtils.getDurationHoursByPosition(endTimePos)

            // Add half an hour when the start and end times differ in their minutes part
            val endTimeContainMin = if(startTime.contains(":30") && endTime.contains(":30") || (startTime.contains(":00") && endTime.contains(":00"))) 0 else 30

            // Example: a start of "10:00" and an end of "11:30" differ in minutes, which adds 30;
            // "10:30" and "12:30" match, which adds 0.
            val fmt = DateUtils.getApiFormatWithHours(this)
            // Calendar.set(year, month, day, hour, minute, 0) also zeroes the seconds. The
            // duration hours and then the extra minutes are added on top, so 10:00 plus 1 hour
            // plus 30 gives 11:30.
            myCalendar[year, month, day, hour, min] = 0
            val startDate = fmt.format(myCalendar.time)
            myCalendar.add(Calendar.HOUR_OF_DAY, duration)
            myCalendar.add(Calendar.MINUTE, endTimeContainMin)

            val endDate = fmt.format(myCalendar.time)

            EventSpacesBookingHeaderController.getInstance().currentMeetingLength.description = selectedDuration
            // position stores one less than endTimePos, while duration stores endTimePos itself.
            EventSpacesBookingHeaderController.getInstance().currentMeetingLength.position = endTimePos - 1
            EventSpacesBookingHeaderController.getInstance().currentMeetingLength.duration = endTimePos
            EventSpacesBookingHeaderController.getInstance().currentMeetingLength.start_date = startDate
            EventSpacesBookingHeaderController.getInstance().currentMeetingLength.end_date = endDate

            // selectedStartTime and selectedEndTime come from the Duration returned by
            // getDuration, parsed with the same API format. A parse failure only prints its trace.
            val duration1: Duration =
                EventSpacesBookingHeaderController.getInstance().getDuration(this)

            try {
                selectedStartTime = fmt.parse(duration1.start_date)
                selectedEndTime = fmt.parse(duration1.end_date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val is_24 = SharedPrefUtils.getBoolean(
                "is_24",
                false
            )
            val startTimeString: String = DateUtils.getHourString(this,
                selectedStartTime, is_24)
            val endTimeString: String = DateUtils.getHourString(this,
                selectedEndTime, is_24)

            val timeString = resources.getString(
                R.string.time_string,
                startTimeString, endTimeString
            )
            Log.d(javaClass.name, "timeString = $timeString")

            findViewById<TextView>(R.id.time_tv).text = timeString


    }

    /**
     * Limits the calendar from one second short of 24 hours after now up to 31556952000 ms (one
     * year) after now. Weeks start on Sunday, and the calendar shows whole months.
     */
    fun setupCalendarMinMaxDate() {
        val date = Date()
        val c = Calendar.getInstance()
        c.time = date

        val dayAdd = BigInteger("86400000")

        val startDateMinAllowDays = BigInteger("604800000") // 7 days
        val startMinDate = Date((c.timeInMillis - startDateMinAllowDays.toLong()))
        var startDateEnabled = Date().after(startMinDate)
        val maxDiffStartDate = BigInteger("31556952000") // one year

        calendarView.state().edit()
            .setFirstDayOfWeek(Calendar.SUNDAY)
            .setMinimumDate(CalendarDay.from(Date(c.timeInMillis + dayAdd.toLong() - 1000)))
            .setMaximumDate(CalendarDay.from(Date(c.timeInMillis + maxDiffStartDate.toLong()  )))
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit()
    }

    /**
     * Joins selectedDate's day with selectedStartTime's hour, minute and second through
     * myCalendar. For example, day D with a start of 14:30 gives D at 14:30:00, and a null start
     * gives midnight of D. Milliseconds carried by the date are kept.
     */
    private fun getStartTime() : Date {
        myCalendar.time = getSelectedDate()
        myCalendar[Calendar.HOUR_OF_DAY] = selectedStartTime?.hours ?: 0
        myCalendar[Calendar.MINUTE] = selectedStartTime?.minutes ?: 0
        myCalendar[Calendar.SECOND] = selectedStartTime?.seconds ?: 0
        return myCalendar.time
    }

    /**
     * Works the same way as getStartTime, but for the end time. Both reset myCalendar first, so
     * their relative order does not matter, but each overwrites whatever onTimeUpdated or
     * updateDateLabel left there.
     */
    private fun getEndTime() : Date {
        myCalendar.time = getSelectedDate()
        myCalendar[Calendar.HOUR_OF_DAY] = selectedEndTime?.hours ?: 0
        myCalendar[Calendar.MINUTE] = selectedEndTime?.minutes ?: 0
        myCalendar[Calendar.SECOND] = selectedEndTime?.seconds ?: 0
        return myCalendar.time
    }

    /**
     * Sizes the gallery, then shows either the slider for several photos or a single image loaded
     * with Picasso.
     */
    private fun initPhotoSlider(photoList: ArrayList<String>) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        // Example: a width of 1080 px gives a height of 675, and the indicator below gets 645.
        var height = (width * 0.625f).toInt() // height is 5/8 of the screen width
        val layoutParams = photoSlider.layoutParams
        layoutParams.height = height

        // The same LayoutParams object is given to both the slider and the image view, so they
        // share the computed height.
        photoSlider.layoutParams = layoutParams
        photoImageView.layoutParams = layoutParams
        photoSlider.invalidate()

        photoSlider.stopAutoCycle()
        for (i in 0 until photoList.size) {
            val sliderView = DefaultSliderView(this)
            sliderView.scaleType = BaseSliderView.ScaleType.CenterCrop
            photoSlider.addSlider(sliderView)
            // Spaces in each URL become %20, and all other characters pass through unchanged.
            val encodedUrl = photoList[i]
                .replace(" ", "%20")
            sliderView.image(encodedUrl)
        }

        val indicatorParams = photoSliderIndicator.layoutParams
        height = height - 30
        indicatorParams.height = height
        photoSliderIndicator.layoutParams = indicatorParams


        photoSlider.setCustomIndicator(photoSliderIndicator)

        if (photoList.isEmpty()) {
        } else {
            photoSlider.currentPosition = 0
        }

        // Two or more photos use the slider. Exactly one photo hides the slider and indicator and
        // loads into photoImageView, with the progress bar shown until Picasso reports success or
        // an error. Zero photos hide every image view.
        if (photoList.size > 1) {
            photoSlider.visibility = View.VISIBLE
            photoSliderIndicator.visibility = View.VISIBLE
            photoImageView.visibility = View.GONE
            imageProgressBar.visibility = View.GONE
        } else {
            photoSliderIndicator.visibility = View.GONE
            photoSlider.visibility = View.GONE

            if (photoList.size > 0) {
                imageProgressBar.visibility = View.VISIBLE
                photoImageView.visibility = View.VISIBLE

                val encodedUrl = photoList[0]
                    .replace(" ", "%20")
                val requestCreator: RequestCreator = Picasso.with(this).load(encodedUrl)

                requestCreator.into(photoImageView, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                        imageProgressBar.visibility = View.GONE
                    }

                    override fun onError() {
                        imageProgressBar.visibility = View.GONE
                    }
                })
            } else {
                imageProgressBar.visibility = View.GONE
                photoImageView.visibility = View.GONE
            }
        }
    }
}
