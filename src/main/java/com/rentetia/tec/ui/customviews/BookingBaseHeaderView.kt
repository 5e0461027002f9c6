/*
 * An abstract header LinearLayout for the booking screens shows one filter row per booking option
 * (date, seats, time, city, centre, video conference, windows, entitlement) and lets the user
 * change each one through a Material dialog. The constructor inflates the layout and builds the
 * code-made rows. It fills them from the subclass's bookingController and TecDatabase, then
 * arranges them for the given BookingTabSection. Each dialog's confirm handler writes the choice
 * into bookingController first, then refreshes the matching label, and only then tells the
 * NewBookingHeaderViewListener, so listeners always see the controller already updated. Rows
 * placed in expandedSectionLayout are shown and hidden by a height animation driven by the
 * show-more control.
 */
package com.rentetia.tec.ui.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.CityItem
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.CentreV2
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment.BookingTabSection
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import java.math.BigInteger
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * Subclasses supply bookingController, currentDate, isEditBooking and the abstract hooks. guest
 * seeds the guest count, and bookingTabSection decides which rows exist and how they behave.
 */
abstract class BookingBaseHeaderView(
    context: Context,
    guest: Int?,
    attrs: AttributeSet?,
    val bookingTabSection: BookingTabSection
) : LinearLayout(context, attrs) {

    /**
     * Convenience form for views built in code with no XML attributes.
     */
    constructor(context: Context, guest: Int?, bookingTabSection: BookingTabSection)
            : this(context, guest, null, bookingTabSection)

    protected var bookingOptionContainer: LinearLayout
    protected var bookingDateFilter: BookingFilterTextField
    protected var bookingSeatFilter: BookingFilterTextField
    protected var showMoreButtonLayout: LinearLayout
    protected var showMoreButton: TextView
    /**
     * Read-only public access to showMoreButton for callers outside the class hierarchy.
     */
    val showMoreButton_2: TextView
        get() = showMoreButton
    protected var showMoreIcon: ImageView
    /**
     * Shown only when a booking is being edited outside the day office tab.
     */
    private var editBookingNotesTextView: TextView

    abstract val bookingController: BookingHeaderController

    /**
     * These six rows are created in code rather than taken from the layout, so where they appear
     * depends entirely on the tab branch in the constructor.
     */
    protected var bookingTimeFilter: BookingFilterTextField
    protected var bookingCityFilter: BookingFilterTextField
    protected var bookingCentreFilter: BookingFilterTextField
    protected var bookingVCFilter: BookingFilterTextField
    protected var bookingWindowsFilter: BookingFilterTextField
    protected var bookingEntitlementFilter: BookingFilterTextField
    /**
     * Vertical container for the rows that the show-more control expands and collapses.
     */
    protected var expandedSectionLayout: LinearLayout

    /**
     * Never added to the view hierarchy here; updateDateLabel uses it to split the controller's
     * date into year, month and day.
     */
    protected var calendarView: MaterialCalendarView
    /**
     * Scratch calendar that updateDateLabel mutates to build the start and end strings; its fields
     * carry over between calls.
     */
    protected var myCalendar: Calendar
    private var listener: NewBookingHeaderViewListener? = null
    private var endCalendar: Calendar
    /**
     * Tracks whether expandedSectionLayout is open, so toggleHeaderView knows which way to
     * animate; it starts false.
     */
    private var isHeaderExpanded = false
    /**
     * Centre codes last passed to updateAvailableCentreCodes; while this is null, updateLocation
     * keeps no day office centres.
     */
    private var availableCentreCodes: List<String>? = null

    init {
        // Inflates into this view itself, so the findViewById calls below look up children of this
        // header.
        inflate(context, R.layout.view_new_booking_header, this)

        bookingOptionContainer = findViewById(R.id.bookingOptionContainer)
        bookingDateFilter = findViewById(R.id.bookingDateFilter)
        bookingSeatFilter = findViewById(com.tec.tec.R.id.bookingSeatFilter)
        showMoreButtonLayout = findViewById(R.id.show_more_or_less_layout)
        showMoreButton = findViewById(R.id.show_more_or_less_button)
        showMoreIcon = findViewById(R.id.show_more_or_less_arrow_icon)
        editBookingNotesTextView = findViewById(R.id.editBookingNotesTextView)



        // region dynamic UI element
        bookingTimeFilter = BookingFilterTextField(context)

        bookingCityFilter = BookingFilterTextField(context)
        bookingCentreFilter = BookingFilterTextField(context)
        bookingVCFilter = BookingFilterTextField(context)
        bookingWindowsFilter = BookingFilterTextField(context)
        bookingEntitlementFilter = BookingFilterTextField(context)

        expandedSectionLayout = LinearLayout(context)

        // endregion dynamic UI element

        with(expandedSectionLayout) {
            orientation = VERTICAL
        }

        calendarView = MaterialCalendarView(context)

        bookingDateFilter.setValue("-", R.drawable.speed_dial_bookings)

        // A null guest falls back to 3.
        bookingController.currentGuestCount = guest ?: 3

        // Meeting rooms count the booker as well, so a guest count of 3 shows 4 seats; other tabs
        // show the guest count unchanged.
        val seatsRequired = when (bookingTabSection) {
            BookingTabSection.MEETING_ROOM -> bookingController.currentGuestCount + 1
            else -> bookingController.currentGuestCount
        }

        bookingSeatFilter.setValue(seatsRequired.toString(), R.drawable.ic_person)

        bookingTimeFilter.setValue("-", R.drawable.ic_time)

        val firstCentre = TecDatabase.getInstance()
            .getCentreByCentreId(bookingController.currentCentreIds[0], LocaleManager.getLocale(resources))

        if (bookingTabSection == BookingTabSection.DAY_OFFICE) {
            bookingCentreFilter.setValue("-", R.drawable.ic_location)
        } else
            bookingCentreFilter.setValue("-", R.drawable.ic_location)

        // Day office works with city codes and CentreV2 records, the other tabs with numeric city
        // ids and Centre records. updateLocation runs only for a city that was found, and it fills
        // the centre row and the controller's centre list.
        if (bookingTabSection == BookingTabSection.DAY_OFFICE) {
            val currentCityCode = bookingController.currentCityCode ?: ""
            val city =
                TecDatabase.getInstance().getCityByCityCodeV2(currentCityCode)
            bookingCityFilter.setValue(city?.getLocalizedName(context) ?: "", R.drawable.ic_globe)
            if (city != null)
                updateLocation(CityItem(city))
        } else {
            val currentCityId = bookingController.currentCity
            val city =
                TecDatabase.getInstance().getCityByCityId(currentCityId)
            bookingCityFilter.setValue(city?.getLocalizedName(context) ?: "", R.drawable.ic_globe)
            if (city != null)
                updateLocation(CityItem(city))
        }


        bookingVCFilter.setValue(
            resources.getString(R.string.booking_video_conference),
            R.drawable.ic_video_conference,
            true
        )
        // The VC, windows and entitlement rows are check box rows that all start unchecked.
        bookingVCFilter.setCheckBoxChecked(false)

        bookingWindowsFilter.setValue(
            resources.getString(R.string.day_office_window),
            R.drawable.ic_windows,
            true
        )
        bookingWindowsFilter.setCheckBoxChecked(false)

        // Meeting rooms label the entitlement row as packages; other tabs label it as
        // entitlements.
        bookingEntitlementFilter.setValue(
            if (bookingTabSection == BookingTabSection.MEETING_ROOM) {
                resources.getString(R.string.booking_packages)
            } else {
                resources.getString(R.string.booking_entitlements)
            },
            R.drawable.ic_entitlement,
            true
        )
        bookingEntitlementFilter.setCheckBoxChecked(false)

        editBookingNotesTextView
            .visibility = if (isEditBooking && bookingTabSection != BookingTabSection.DAY_OFFICE) VISIBLE else GONE

        // Day office takes a typed quantity; the other tabs pick from a list.
        bookingSeatFilter.setOnClickListener {
            if (bookingTabSection == BookingTabSection.DAY_OFFICE) {
                showSeatOptionInputDialog()
            } else {
                showSeatOptionDialog()
            }
        }

        bookingDateFilter.setOnClickListener {
            showDateOptionDialog()
        }

        bookingTimeFilter.setOnClickListener {
            // Half-hour steps are offered on every tab except day office.
            showTimeOptionDialog(bookingTabSection != BookingTabSection.DAY_OFFICE)
        }

        bookingCentreFilter.setOnClickListener {
            if (bookingTabSection == BookingTabSection.DAY_OFFICE) {
                showCentreV2OptionDialog()
            } else
                showCentreOptionDialog()
        }

        bookingCityFilter.setOnClickListener {
            showCityOptionDialog()
        }

        // Keeps isVCBooking equal to the box state whenever the box reports a change, and forwards
        // the new value.
        bookingVCFilter.getBookingFilterCheckBox().setOnCheckedChangeListener { _, checked ->
            bookingController.isVCBooking = checked
            listener?.onVCBookingCheckChanged(bookingController.isVCBooking)
        }

        bookingWindowsFilter.getBookingFilterCheckBox().setOnCheckedChangeListener { _, _ ->
        }
        bookingEntitlementFilter
            .getBookingFilterCheckBox()
            .setOnCheckedChangeListener { _, checked ->
                listener?.onEntitlementCheckChanged(checked)
            }

        // A tap anywhere on the row toggles the box, which then reports through its checked-change
        // listener.
        bookingEntitlementFilter.setOnClickListener {
            bookingEntitlementFilter.getBookingFilterCheckBox().performClick()
        }

        bookingVCFilter.setOnClickListener {
            bookingController.isVCBooking = bookingVCFilter.isCheckboxChecked()
            bookingVCFilter.setCheckBoxChecked(!bookingController.isVCBooking)
            listener?.onVCBookingCheckChanged(bookingController.isVCBooking)
        }


        // Same pattern as the entitlement row: the row tap is routed to the box, and the box
        // listener below notifies.
        bookingWindowsFilter.setOnClickListener {
            bookingWindowsFilter.getBookingFilterCheckBox().performClick()
        }
        bookingWindowsFilter
            .getBookingFilterCheckBox()
            .setOnCheckedChangeListener { _, checked ->
                listener?.onWindowsCheckChanged(checked)
            }

        // addView(view, 1) inserts just after the first existing child and pushes earlier inserts
        // down, so the row inserted last at index 1 ends up first. For example, in day office the
        // time row sits above the expanded section.
        when (bookingTabSection) {
            BookingTabSection.COWORKING_SPACE -> {
                // Nothing is added to expandedSectionLayout in this branch, so its child count is
                // 0 and the show-more control is hidden below.
                bookingOptionContainer.addView(expandedSectionLayout, 1)

                bookingOptionContainer.addView(bookingCityFilter, 1)
                bookingOptionContainer.addView(bookingEntitlementFilter)

                hideEntitlementRow()
                // isInit skips the arrow rotation, so the icon keeps its starting orientation
                // while the empty section animates shut.
                collapseHeader(true)
                bookingSeatFilter.visibility = View.GONE
                showMoreButtonLayout.visibility =
                    if (expandedSectionLayout.childCount > 0) VISIBLE else GONE
                showMoreButtonLayout.setOnClickListener { toggleHeaderView() }
            }
            BookingTabSection.DAY_OFFICE -> {
                expandedSectionLayout.addView(bookingCityFilter)
                expandedSectionLayout.addView(bookingCentreFilter)
                expandedSectionLayout.addView(bookingWindowsFilter)

                bookingOptionContainer.addView(expandedSectionLayout, 1)

                bookingOptionContainer.addView(bookingTimeFilter, 1)

                // Starts closed; the city, centre and windows rows appear only after the user taps
                // show more.
                collapseHeader(true)
                showMoreButtonLayout.visibility = VISIBLE
                showMoreButtonLayout.setOnClickListener { toggleHeaderView() }
            }
            // Hot desk keeps its city row always visible and has no toggle.
            BookingTabSection.HOT_DESK -> {
                expandedSectionLayout.addView(bookingCityFilter)
                bookingOptionContainer.addView(expandedSectionLayout, 1)
                bookingOptionContainer.addView(bookingTimeFilter, 1)
                expandedSectionLayout.visibility = VISIBLE
                showMoreButtonLayout.visibility = GONE
            }
            // Event space shows only the city row among the code-made rows, and it hides the date
            // and seat rows.
            BookingTabSection.EVENT_SPACE -> {
                bookingOptionContainer.addView(bookingCityFilter, 1)
                showMoreButtonLayout.visibility = GONE
                bookingDateFilter.visibility = GONE
                bookingSeatFilter.visibility = GONE
            }
            BookingTabSection.MEETING_ROOM -> {
                expandedSectionLayout.addView(bookingCityFilter)
                expandedSectionLayout.addView(bookingCentreFilter)
                expandedSectionLayout.addView(bookingVCFilter)
                expandedSectionLayout.addView(bookingEntitlementFilter)
                bookingOptionContainer.addView(expandedSectionLayout, 1)
                bookingOptionContainer.addView(bookingTimeFilter, 1)

                collapseHeader(true)
                showMoreButtonLayout.visibility = VISIBLE
                showMoreButtonLayout.setOnClickListener { toggleHeaderView() }
            }
            else -> {
            }
        }

        // Both calendars start at now; myCalendar is then moved to the controller's date.
        myCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        calendarView.setArrowColor(Color.WHITE)
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        calendarView.visibility = GONE
        myCalendar.time = bookingController.currentDate
        calendarView.setSelectedDate(myCalendar.time)
    }

    /**
     * Only one listener is held. A later call replaces it, and until the first call every
     * notification is skipped.
     */
    fun setListener(listener: NewBookingHeaderViewListener) {
        this.listener = listener
    }

    /**
     * Builds the city list for the tab, sorted by code, and lets the user pick one; the current
     * selection is passed by code on day office and by id elsewhere.
     */
    private fun showCityOptionDialog() {

        val okString = resources.getString(R.string.button_ok)
        val cancelString = resources.getString(R.string.button_cancel)

        var selectedCityId: Int? = null
        var selectedCityCode: String? = null
        val citiesList: List<CityItem>

        val cityListTmp = mutableListOf<CityItem>()
        when (bookingTabSection) {
            BookingTabSection.DAY_OFFICE -> {
                selectedCityCode = bookingController.currentCityCode ?: ""
                // A null city table leaves the list empty.
                TecDatabase.getInstance().citiesListV2?.forEach {
                    cityListTmp.add(CityItem(it))
                }

                citiesList = cityListTmp.sortedBy { it.code }
            }
            BookingTabSection.EVENT_SPACE -> {
                selectedCityId = bookingController.currentCity
                // Lists only cities that host an event space centre and exist in the city table.
                TecDatabase.getInstance().eventSpaceCentreList.forEach {
                    TecDatabase.getInstance().getCityByCityId(it.cityId)?.let {
                        cityListTmp.add(CityItem(it))
                    }
                }
                citiesList = cityListTmp.sortedBy { it.code }
            }
            else -> {
                selectedCityId = bookingController.currentCity
                TecDatabase.getInstance().citiesList?.forEach {
                    cityListTmp.add(CityItem(it))
                }
                citiesList = cityListTmp.sortedBy { it.code }
            }
        }

        val dialogLayout =
            BookingCityFilterDialogView(
                context = context,
                dataList = citiesList,
                cityId = selectedCityId,
                cityCode = selectedCityCode
            )

        // The positive button gets a null listener and is wired after show(), because getButton
        // returns it only once the dialog is shown, and a custom click listener stops the
        // automatic dismiss.
        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {

            // With nothing picked, the dialog stays open.
            val selectedCity = dialogLayout.getSelectedCity() ?: return@setOnClickListener
            dialog.dismiss()
            // updateLocation writes currentCity again and resets the centre selection to the
            // centres of the new city.
            bookingController.currentCity = selectedCity.getCityIdValue()

            updateLocation(selectedCity)

            if (selectedCity.getCityIdValue() > 0) {
                listener?.onCityChanged(null, selectedCity.code)
            } else {
                listener?.onCityChanged(null, selectedCity.code)
            }
        }
    }

    /**
     * Picks a new booking date within a window that depends on the tab and on whether a booking is
     * being edited.
     */
    private fun showDateOptionDialog() {
        val okString = resources.getString(R.string.button_confirm)
        val cancelString = resources.getString(R.string.button_cancel)
        // Reads the abstract currentDate property before the local Calendar below, which has the
        // same name, shadows it.
        val selectedDate: Date = currentDate
        val currentDate = Calendar.getInstance()
        currentDate.time = selectedDate
        // 604800000 ms is 7 × 24 × 3600 × 1000.
        val anchorDate = Date(
            currentDate.timeInMillis - BigInteger("604800000")
                .toLong()
        ) // 1 week before selected date
        val todayDate = Date()
        // The later of today and one week before the selected date; for example, a date ten days
        // ahead gives a floor three days ahead, while tomorrow gives today.
        val minDate = if (todayDate.after(anchorDate)) todayDate else anchorDate
        // Only edits use that floor; new bookings may start on any day from today.
        val minValue = if (isEditBooking) minDate.time else todayDate.time
        // 14 days from today for coworking space and day office,
        // otherwise 1 week (editing) or 1 year after the selected date
        val maxValue = when (bookingTabSection) {
            // 1209600000 ms is 14 days, counted from today rather than from the selected date.
            BookingTabSection.COWORKING_SPACE -> {
                todayDate.time + BigInteger("1209600000").toLong()
            }
            BookingTabSection.DAY_OFFICE -> {
                todayDate.time + BigInteger("1209600000").toLong()
            }
            else -> {
                // 31556952000 ms is 365.2425 days, added to the selected date.
                if (isEditBooking)
                    currentDate.timeInMillis + BigInteger("604800000").toLong()
                else
                    currentDate.timeInMillis + BigInteger("31556952000").toLong()
            }
        }

        // extract date list
        val listviewDate =
            when (bookingTabSection) {
                // Day office limits the picker to the date values of the keys in the centre
                // operating hours map; other tabs pass null.
                BookingTabSection.DAY_OFFICE -> {
                    val operatingList = bookingController.centreOperatingHourHashMap
                    val list = mutableListOf<Int>()
                    operatingList.keys.forEach {
                        list.add(it.date)
                        Log.d("${this.javaClass.name}", "it.date: ${it.date} , ${it.day}")
                    }
                    list.toList()
                }
                else -> null
            }

        val dialogLayout =
            BookingDateFilterDialogView(
                context = context,
                currentDate = bookingController.currentDate,
                miniDate = minValue,
                maxDate = maxValue,
                availableDays = listviewDate
            )

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {
            val selectedDate = dialogLayout.getSelectedDate()
            dialog.dismiss()
            // The controller date is set before updateDateLabel, which reads it to rebuild the
            // start and end strings.
            bookingController.currentDate = selectedDate
            updateDateLabel()
            listener?.onDateChanged(selectedDate)
        }
    }

    /**
     * allowHalfHour is passed straight to the time picker, and the picker starts from the
     * controller's current duration and date.
     */
    private fun showTimeOptionDialog(allowHalfHour: Boolean) {
        val okString = resources.getString(R.string.button_confirm)
        val cancelString = resources.getString(R.string.button_cancel)

        val selectTimeDialogLayout =
            BookingTimeFilterDialogView(
                context = context,
                duration = bookingController.currentMeetingLength,
                currentDate = bookingController.currentDate,
                isEditBooking = isEditBooking,
                bookingTabSection = bookingTabSection,
                allowHalfHour = allowHalfHour
            )

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(selectTimeDialogLayout)
            .show()

        // Scrolls the picker to the current selection once the dialog is displayed.
        selectTimeDialogLayout.moveToSelectedTime()
        selectTimeDialogLayout.setListener(object :
            BookingTimeFilterDialogView.BookingTimeFilterDialogViewListener {
            // The confirm button follows the picker's validity, so an invalid time can't be
            // confirmed.
            override fun onTimeChanged(isValid: Boolean) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isValid
            }
        })

        val btnOk = (dialog.getButton(AlertDialog.BUTTON_POSITIVE) as Button)
        // Dismisses only after updateTimeSelection has stored the new duration.
        btnOk.setOnClickListener {
            updateTimeSelection(
                selectTimeDialogLayout.getStartTime(),
                selectTimeDialogLayout.getDuration()
            )
            dialog.dismiss()
        }
    }

    /**
     * Parses the start time and adds duration minutes to get an end time (09:30 plus 90 gives
     * 11:00). It then stores a new Duration built from the formatted date, the start and the
     * minutes in the controller, and notifies with an empty string.
     */
    fun updateTimeSelection(startTime: String, duration: Int) {
        val startTimeDate = DateUtils.parseTimeStringFormat(startTime)

        val cal = Calendar.getInstance()
        cal.time = startTimeDate
        cal.add(Calendar.MINUTE, duration)
        val endTimeDate: Date = cal.time
        val mSelectedDate = bookingController.currentDate
        mSelectedDate.hours = startTimeDate.hours
        mSelectedDate.minutes = startTimeDate.minutes
        mSelectedDate.hours = 0
        mSelectedDate.minutes = 0
        mSelectedDate.seconds = 0
        val timeString = DateUtils.getDateTimeString(context, mSelectedDate)

        bookingController.currentMeetingLength = Duration(timeString, startTimeDate, duration)
        listener?.onTimeUpdated("")
    }

    /**
     * Multi-select of Centre records for the current city id, pre-selecting the controller's
     * centre ids.
     */
    private fun showCentreOptionDialog() {
        val okString = resources.getString(R.string.button_ok)
        val cancelString = resources.getString(R.string.button_cancel)

        val currentCity = bookingController.currentCity
        val selectedCentreIds = bookingController.currentCentreIds


        val dialogLayout =
            BookingCentreFilterDialogView(
                context = context,
                cityId = currentCity,
                centreIds = selectedCentreIds
            )

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setEnabled(false)

        dialogLayout.setListener(object :
            BookingCentreFilterDialogView.BookingCentreFilterDialogViewListener {
            override fun onItemChanged(selectedCentres: List<Centre>) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = selectedCentres.isNotEmpty()
            }
        })

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {

            val selectedCentreList = dialogLayout.getSelectedCentres()

            dialog.dismiss()
            val listId: MutableList<Int> = mutableListOf()
            selectedCentreList.forEach {
                listId.add(it.centreId)
            }
            bookingController.currentCentreIds = listId
            updateCentre(selectedCentreList)
            // Numeric ids go in the first list and the code list is empty, the reverse of the day
            // office dialog.
            listener?.onCentreChanged(listId, listOf())
        }
    }

    /**
     * Day office counterpart working with centre codes and limited to availableCentreCodes.
     */
    private fun showCentreV2OptionDialog() {
        val okString = resources.getString(R.string.button_ok)
        val cancelString = resources.getString(R.string.button_cancel)

        val cityCode = bookingController.currentCityCode ?: ""
        val availableCentreCodes = this.availableCentreCodes
        val currentCentreCodes = bookingController.currentCentreCodes


        val dialogLayout =
            BookingCentreV2FilterDialogView(
                context = context,
                cityCode = cityCode,
                availableCentres = availableCentreCodes,
                selectedCentreCodes = currentCentreCodes
            )

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setEnabled(false)

        dialogLayout.setListener(object :
            BookingCentreV2FilterDialogView.BookingCentreFilterDialogViewListener {
            override fun onItemChanged(selectedCentres: List<CentreV2>?) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = !selectedCentres.isNullOrEmpty()
            }
        })

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {

            val selectedCentreList = dialogLayout.getSelectedCentres()

            dialog.dismiss()
            val listCode: MutableList<String> = mutableListOf()
            selectedCentreList.forEach {
                // A centre without a code contributes an empty string.
                listCode.add(it.centreCode ?: "")
            }
            bookingController.currentCentreCodes = listCode
            updateCentreV2(selectedCentreList)
            listener?.onCentreChanged(listOf(), listCode)
        }
    }


    /**
     * List picker; the chosen position becomes the guest count, while the label shows the dialog's
     * own seat text.
     */
    private fun showSeatOptionDialog() {
        val okString = resources.getString(R.string.button_ok)
        val cancelString = resources.getString(R.string.button_cancel)


        val dialogLayout = BookingSeatFilterDialogView(context = context)

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {

            val selectedPos = dialogLayout.getSelectedPosition()
            val selectedNumber = dialogLayout.getSelectedSeatNumber()

            dialog.dismiss()
            bookingController.currentGuestCount = selectedPos
            updateSeatNumber(selectedNumber)
            listener?.onGuestNumberChanged(selectedPos)
        }
    }

    /**
     * Typed quantity seeded with the current guest count; the label shows the number as entered.
     */
    private fun showSeatOptionInputDialog() {
        val okString = resources.getString(R.string.button_ok)
        val cancelString = resources.getString(R.string.button_cancel)

        val currentGuestCount = bookingController.currentGuestCount
        val dialogLayout =
            BookingSeatInputFilterDialogView(context = context, quantity = currentGuestCount)

        val dialog = MaterialAlertDialogBuilder(context)
            .setPositiveButton(okString, null)
            .setNegativeButton(cancelString, null)
            .setView(dialogLayout)
            .show()

        (dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ) as Button).setOnClickListener {

            val selectedNumber = dialogLayout.quantityValue

            dialog.dismiss()
            bookingController.currentGuestCount = selectedNumber
            updateSeatNumber("" + selectedNumber)
            listener?.onGuestNumberChanged(selectedNumber)
        }
    }


    /**
     * Formats the date with the short general pattern for the date row.
     */
    private fun updateDate(mSelectedDate: Date) {
        val mFormattedSelectedDate =
            DateUtils.getGeneralShortFormat(context).format(mSelectedDate.time)
        bookingDateFilter.setValue(mFormattedSelectedDate)
    }

    private fun updateTime(mTimeString: String) {
        bookingTimeFilter.setValue(mTimeString)
    }

    private fun updateSeatNumber(mSeatNumber: String) {
        bookingSeatFilter.setValue(mSeatNumber)
    }


    /**
     * Public refresh that reads the count back from the controller.
     */
    fun updateSeatNumber() {
        updateSeatNumber(bookingController.currentGuestCount.toString())
    }

    /**
     * With no centres, the label is the count string with 0; with one, it is that centre's name
     * (empty if null); with several, it is the count of those with a positive centreId, so ids 0,
     * 12 and 15 show 2.
     */
    fun updateCentre(mCentres: List<Centre>) {

        var centreName = "-"
        if (mCentres.isNotEmpty()) {
            centreName = if (mCentres.size > 1) {
                resources.getString(
                    R.string.booking_num_of_centre_selected,
                    mCentres.filter { it.centreId > 0 }.size.toString()
                )
            } else
                mCentres[0].centreName ?: ""
        } else {
            centreName =
                resources.getString(R.string.booking_num_of_centre_selected, 0.toString())
        }

        bookingCentreFilter.setValue(centreName)
    }


    /**
     * Same label rule for CentreV2, except that the count includes every entry.
     */
    fun updateCentreV2(mCentres: List<CentreV2>) {

        var centreName = "-"
        if (mCentres.isNotEmpty()) {
            centreName = if (mCentres.size > 1) {
                resources.getString(
                    R.string.booking_num_of_centre_selected,
                    mCentres.size.toString()
                )
            } else
                mCentres[0].centreName ?: ""
        } else {
            centreName =
                resources.getString(R.string.booking_num_of_centre_selected, 0.toString())
        }

        bookingCentreFilter.setValue(centreName)
    }


    /**
     * Stores the city id, relabels the city row and resets the centre selection to every eligible
     * centre of that city. Day office cities keep only centres whose code is in
     * availableCentreCodes; other cities drop staff-only centres unless the current user is staff.
     */
    private fun updateLocation(mCity: CityItem) {
        bookingController.currentCity = mCity.getCityIdValue()

        bookingCityFilter.setValue(mCity.getLocalizedName(context))

        if (mCity.cityV2 != null) {
            val listCode = mutableListOf<String>()
            val list = TecDatabase.getInstance().getCentreV2ByCityCode(mCity.code)
                ?.filter {
                    availableCentreCodes?.contains(it.centreCode) ?: false
                }
            list?.forEach {
                listCode.add(it.centreCode ?: "")
            }
            bookingController.currentCentreCodes = listCode.toList()
            // When the lookup returns null, the code list is already cleared but the centre label
            // is left unchanged.
            if (list != null)
                updateCentreV2(list)
        } else {
            val listId = mutableListOf<Int>()
            val list = TecDatabase.getInstance()
                .getCentresByCityId(mCity.getCityIdValue(), LocaleManager.getLocale(resources))
                .let {
                    val user = UserController.getInstance().user
                    if (user != null && user.isTecStaff_2 == true)
                        it
                    else
                        it.filter { centre -> centre.visibleToStaffOnly == false }
                }
            list.forEach {
                listId.add(it.centreId)
            }
            bookingController.currentCentreIds = listId
            updateCentre(list)
        }
    }

    /**
     * Run by the show-more control.
     */
    private fun toggleHeaderView() {
        if (!isHeaderExpanded)
            expandHeader()
        else
            collapseHeader()
    }

    private fun animateVisibility(view: View, setVisible: Boolean) {
        if (setVisible)
            expand(view)
        else
            collapse(view)
    }

    /**
     * Measures the view to learn its full height, then starts it at 0 height, makes it visible and
     * grows it to that height.
     */
    private fun expand(v: View) {
        v.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val targetHeight = v.measuredHeight
        v.layoutParams.height = 0
        v.visibility = VISIBLE

        animateView(v, 0, targetHeight)
    }

    /**
     * Shrinks from the height of the last measure to 0; animateView then hides the view.
     */
    private fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        animateView(v, initialHeight, 0)
    }

    /**
     * Each frame writes the animated value into layoutParams.height and requests layout, so the
     * parent reflows as the view grows or shrinks over 300 ms with deceleration.
     */
    private fun animateView(v: View, initialHeight: Int, targetHeight: Int) {
        val valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)

        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // a fully collapsed view is hidden, an expanded one wraps its content again
                if (targetHeight == 0) {
                    v.visibility = GONE
                } else {
                    v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    v.requestLayout()
                }
            }
        })

        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.start()
    }

    /**
     * Sets the flag first, then rotates the arrow half a turn after a 150 ms delay.
     */
    private fun expandHeader() {
        isHeaderExpanded = true
        expandedSectionLayout.visibility = VISIBLE
        animateVisibility(expandedSectionLayout, true)

        showMoreButton.text = resources.getString(R.string.booking_show_less)

        showMoreIcon.animate().rotationBy(180F).setStartDelay(150).start()
    }

    /**
     * rotationBy is relative, so the +180 in expandHeader and the -180 here must stay paired; the
     * init call skips its rotation because the arrow hasn't been turned yet.
     */
    private fun collapseHeader(isInit: Boolean = false) {
        isHeaderExpanded = false
        animateVisibility(expandedSectionLayout, false)

        showMoreButton.text = resources.getString(R.string.booking_show_more)

        if (!isInit)
            showMoreIcon.animate().rotationBy(-180F).setStartDelay(150).start()
    }

    /**
     * A call with no arguments resolves to this overload rather than the one with a default
     * parameter, and it forwards false.
     */
    private fun collapseHeader() {
        collapseHeader(false)
    }

    /**
     * Stores the day office availability, then relabels the centre row. It shows the available
     * centres of the current city that are already selected, or all of them when nothing is
     * selected; a null city code changes only the stored list.
     */
    fun updateAvailableCentreCodes(availableCentreCodes: List<String>) {
        this.availableCentreCodes = availableCentreCodes

        val listCode = mutableListOf<String>()

        this.bookingController.currentCityCode?.let {
            val list = TecDatabase.getInstance().getCentreV2ByCityCode(it)
                ?.filter {
                    availableCentreCodes.contains(it.centreCode)
                }
            list?.forEach {
                listCode.add(it.centreCode ?: "")
            }

            Log.d(
                "${this.javaClass.name}",
                "updateAvailableCentreCodes: ${bookingController.currentCentreCodes}"
            )
            if (list != null)
                updateCentreV2(list
                    .filter {
                        bookingController.currentCentreCodes.contains(it.centreCode)
                                || bookingController.currentCentreCodes.isNullOrEmpty()

                    }
                )
        }
    }

    /**
     * Moves the meeting start and end strings onto the controller's current date while keeping
     * their hours and minutes, then relabels the date row.
     */
    fun updateDateLabel() {
        val selectedDate = bookingController.currentDate
        // Update bookingStartTime and it's corresponding variable
        val startDate =
            DateUtils.getApiFormatWithHours(context)
                .parse(bookingController.currentMeetingLength.start_date)
        val endDate =
            DateUtils.getApiFormatWithHours(context)
                .parse(bookingController.currentMeetingLength.end_date)
        // The calendar view is used here only to split the date into year, month and day.
        calendarView.setSelectedDate(selectedDate)
        val calendarDay = calendarView.selectedDate
        if (calendarDay != null) {
            val y = calendarDay.year
            val m = calendarDay.month
            val d = calendarDay.day

            val sh = startDate.hours
            val sm = startDate.minutes

            val eh = endDate.hours
            val em = endDate.minutes
            val format = DateUtils.getApiFormatWithHours(context)
            // Kotlin's indexed set calls Calendar.set(year, month, day, hour, minute), so a stored
            // start of 09:30 lands on the chosen day at 09:30.
            myCalendar[y, m, d, sh] = sm
            val bookingStartTime = format.format(myCalendar.time)
            // Only the hour and minute change for the end, so start and end share the chosen day.
            myCalendar[Calendar.HOUR_OF_DAY] = eh
            myCalendar[Calendar.MINUTE] = em
            val bookingEndTime = format.format(myCalendar.time)


            bookingController.currentMeetingLength.start_date = bookingStartTime
            bookingController.currentMeetingLength.end_date = bookingEndTime
        }
        updateDate(selectedDate)
    }

    fun updateDurationAndTime(newTimeString: String) {
        setTimeFilter()
    }

    /**
     * Rebuilds the time row from the controller's duration, using the 24-hour preference stored
     * under is_24.
     */
    private fun setTimeFilter() {
        val duration = bookingController.getDuration(context)
        val format = DateUtils.getApiFormatWithHours(context)

        var startDate: Date? = null
        var endDate: Date? = null
        try {
            startDate = format.parse(duration.start_date)
            endDate = format.parse(duration.end_date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val isOption24 = SharedPrefUtils.getBoolean("is_24", false)

        val displayStartTime = DateUtils.getHourString(context, startDate, isOption24)
        val displayEndTime = DateUtils.getHourString(context, endDate, isOption24)

        bookingTimeFilter.setValue(resources.getString(R.string.time_string, displayStartTime, displayEndTime))
    }

    /**
     * Shows the VC row only when the booking has video conference, locks its box, and opens the
     * expanded section so the row can be seen.
     */
    protected fun showVCBookingReadOnly(isVCBooking: Boolean) {
        bookingVCFilter.visibility = if (isVCBooking) VISIBLE else GONE
        bookingVCFilter
            .setEditable(false)
            .setCheckBoxChecked(isVCBooking)
        expandHeader()
    }

    /**
     * Refreshes the date row, whose update also rewrites the stored start and end strings, and
     * then the time row.
     */
    fun setFilters() {
        updateDateLabel()
        setTimeFilter()
    }

    abstract fun onDateChanged(resourceType: String, date: Date)

    abstract val currentDate: Date

    abstract val isEditBooking: Boolean

    /**
     * An unknown id falls back to an empty City, so the rows are still reset.
     */
    fun updateCityId(cityId: Int) {
        val city = TecDatabase.getInstance().getCityByCityId(cityId)

        updateLocation(CityItem(city ?: City()))
    }

    fun hideEntitlementRow() {
        bookingEntitlementFilter.visibility = GONE
    }

    fun showEntitlementRow() {
        bookingEntitlementFilter.visibility = VISIBLE
    }

    /**
     * Clears the labels only and leaves the controller values as they are; the centre row shows
     * the current client's centre name, or empty when none is found.
     */
    fun resetFilter() {
        bookingDateFilter.setValue("", R.drawable.speed_dial_bookings)
        bookingSeatFilter.setValue("4", R.drawable.ic_person)
        bookingTimeFilter.setValue("", R.drawable.ic_time)
        val centre =
            TecDatabase.getInstance()
                .getCentreByCentreId(
                    UserController.getInstance().currentClientInfo?.centreId ?: 0,
                    LocaleManager.getLocale(resources)
                )
        bookingCentreFilter.setValue(centre?.name ?: "", R.drawable.ic_location)
        bookingCityFilter.setValue("", R.drawable.ic_globe)
        bookingVCFilter.setValue(
            resources.getString(R.string.booking_video_conference),
            R.drawable.ic_video_conference,
            true
        )
        bookingVCFilter.setCheckBoxChecked(false)

    }

    /**
     * Returns the whole show-more layout, not only its text.
     */
    fun getShowMoreButtonView(): View {
        return showMoreButtonLayout
    }

    abstract fun setupCalendarMinMaxDate()

    /**
     * In this class, every callback fires after bookingController has been updated.
     */
    interface NewBookingHeaderViewListener {
        fun onGuestNumberChanged(guests: Int)
        fun onCityChanged(cityId: Int?, cityCode: String?)


        fun onTimeUpdated(startTimeAndEndTime: String)

        fun onDateChanged(date: Date)

        fun onTimeSelectorOpen()

        fun onVCBookingCheckChanged(isChecked: Boolean)
        fun onWindowsCheckChanged(isChecked: Boolean)
        // In the calls here, only one of the two lists is filled: ids from the Centre dialog,
        // codes from the CentreV2 dialog.
        fun onCentreChanged(centreIds: List<Int>, centreCodes: List<String>)
        fun onEntitlementCheckChanged(isChecked: Boolean)
    }

}
