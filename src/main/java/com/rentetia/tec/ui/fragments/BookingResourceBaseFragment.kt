/*
 * Drives the booking screens that list bookable resources grouped by centre in an expandable list,
 * with a filter header view added as the list's first row. Concrete subclasses supply the tab
 * section, city and centre selection, the centre-to-resources data and the fetch routines. Header
 * callbacks such as city, centre, guest count and VC or entitlement toggles rebuild the adapter
 * through updateResourceListAdapter, while date and time changes only refetch availability. The
 * public methods updateCentreResourceAdapter, setAvailabilitiesHashMap and setPricingHashMap let
 * fetched data replace the adapter or feed it. The bookingController getter picks the edit or the
 * new-booking controller on every read. EventBus subscriptions are live only between onStart and
 * onStop, and detail and map screens report back through onActivityResult.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.app.FragmentTransaction
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.event.RefreshBookingFilterEvent
import com.rentetia.tec.event.SelectCentreEvent
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.activities.EventSpaceDetailActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MapActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import com.rentetia.tec.ui.customviews.BookingBaseHeaderView
import com.rentetia.tec.ui.customviews.BookingTimeFilterDialogView
import com.rentetia.tec.ui.dialog.GuestPickerSelectDialog
import com.rentetia.tec.ui.fragments.adapters.CustomExpandableListAdapter
import com.rentetia.tec.ui.fragments.adapters.ExpandableListCoworkingSpaceAdapter
import com.rentetia.tec.ui.fragments.adapters.ExpandableListDayOfficeAdapter
import com.rentetia.tec.ui.fragments.adapters.ExpandableListEventSpaceAdapter
import com.rentetia.tec.ui.fragments.adapters.ExpandableListMeetingRoomAdapter
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.viewmodel.ResourcesViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.Serializable
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements the header, time-sheet and list-adapter listener interfaces, so all three report user
 * actions back into this fragment; subclasses must implement every abstract getter and fetch
 * method below.
 */
@Suppress("DEPRECATION")
abstract class BookingResourceBaseFragment : BaseFragment(),
    BookingBaseHeaderView.NewBookingHeaderViewListener,
    TimeSelectionBottomSheetFragment.TimeSelectionBottomSheetFragmentListener, CustomExpandableListAdapter.CustomExpandableListAdapterListener {

    /**
     * The index values do not follow declaration order. sectionName is compared as a string in
     * onResourceDetail, onAvailabilityLookup and onCentreMapView, and is sent to MapActivity as
     * the resource type, so every name must stay distinct.
     */
    enum class BookingTabSection(val index: Int, val sectionName: String) {
        MEETING_ROOM(0, "Meeting Room"),
        HOT_DESK(2, "Hot Desk"),
        DAY_OFFICE(4, "Day Office"),
        COWORKING_SPACE(3, "Coworking"),
        EVENT_SPACE(5, "Event Space"),
        FUNCTION_ROOM(1, "Function Room");
    }

    /**
     * Argument key read in onCreate.
     */
    protected val BOOKING_FRAGMENT = "BOOKING_FRAGMENT"

    private lateinit var emptyResourcesTextView: TextView

    protected lateinit var expandableListView: ExpandableListView

    protected lateinit var bookingheaderView: BookingBaseHeaderView

    /**
     * Keys are centre ids and values are group positions in expandableListView. A missing key
     * falls back to group 0 in both the SelectCentreEvent handler and the map result handling.
     */
    protected var centreOrderHaspMap: HashMap<Int, Int> = java.util.HashMap()

    /**
     * Keyed by resource id or room code. setAvailabilitiesHashMap replaces it wholesale, and it
     * supplies the EXTRA_IS_AVAILABLE flag; a resource with no entry sends null.
     */
    private var availabilityHaspMap: HashMap<String, ResourceAvailability> = java.util.HashMap()
    /**
     * Rebuilt by updateResourceListAdapter and updateCentreResourceAdapter. For HOT_DESK and
     * FUNCTION_ROOM the first of these keeps whatever adapter was already set, which is null on a
     * fresh fragment.
     */
    private var adapter: CustomExpandableListAdapter? = null
    private var pricingHaspMap: HashMap<Int, ResourcePricing> = java.util.HashMap()
    /**
     * Set by onEntitlementCheckChanged and handed to the coworking adapter when
     * updateCentreResourceAdapter rebuilds it.
     */
    protected var isViewEntitlement = false
    /**
     * Handed to the day office adapter in updateCentreResourceAdapter; nothing in this class
     * changes it.
     */
    protected var isViewWindows = false
    private val resourceViewModel: ResourcesViewModel = TecApplication.injectHotDesksViewModel()
    /**
     * Holds the header's guest value plus one; for example, a header value of 3 stores 4.
     */
    private var numOfGuest = 4
    abstract fun getHeaderView(): BookingBaseHeaderView
    /**
     * Calls getHeaderView on every read, so onViewCreated reads it once and caches the result in
     * bookingheaderView to keep one instance.
     */
    val headerView: BookingBaseHeaderView @JvmName("headerView") get() = getHeaderView()
    /**
     * Forwarded to the detail screen for the coworking and day office sections only.
     */
    private var isBookAgain = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_booking
    }

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu to be called and add the share action.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable(BOOKING_FRAGMENT)
            isBookAgain = it.getBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN)
        }

        setHasOptionsMenu(true)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Stretches the root view to the display height, or to 0 when the fragment has no
        // activity.
        val height = activity?.windowManager?.defaultDisplay?.height ?: 0
        view.minimumHeight = height
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lateinit views exist only after this point; any callback that touches them earlier
        // throws UninitializedPropertyAccessException.
        emptyResourcesTextView = view.findViewById(R.id.rooms_empty)
        expandableListView = view.findViewById(R.id.rooms_list)

        bookingheaderView = headerView
        bookingheaderView.setListener(this)
        // The header is added before any setAdapter call below; on older platform versions
        // ListView accepts header views only before its adapter is set.
        expandableListView.addHeaderView(bookingheaderView)

        if (bookingTabSection == BookingTabSection.COWORKING_SPACE) {
            // 1209600000 ms equals 14 × 24 × 3600 × 1000, so a selected date more than fourteen
            // days ahead resets the shared header controller's date and time, even when
            // bookingController is the edit controller.
            val twoWeeks: Long = BigInteger("1209600000").toLong()
            if (bookingController.currentDate.after(Date(Date().time + twoWeeks))) {
                BookingHeaderController.getInstance().resetDateAndTime()
            }
        } else if (bookingTabSection == BookingTabSection.DAY_OFFICE ||
            bookingTabSection == BookingTabSection.MEETING_ROOM) {
        }

        // The list is built before the subclass shows its onboarding screen.
        updateResourceListAdapter()

        showOnboardingScreen()
    }

    /**
     * Id-based sections pass cityId and centreIds, MEETING_ROOM passes the subclass cityCode, and
     * DAY_OFFICE passes the controller's currentCityCode. FUNCTION_ROOM builds nothing.
     */
    private fun updateResourceListAdapter() {
        when(bookingTabSection) {
            BookingTabSection.HOT_DESK,
            BookingTabSection.COWORKING_SPACE,
            BookingTabSection.EVENT_SPACE -> {
                updateResourceListAdapter(cityId, centreIds)
            }
            BookingTabSection.MEETING_ROOM -> {
                updateResourceListAdapter(cityCode, null)
            }
            BookingTabSection.DAY_OFFICE -> {
                updateResourceListAdapter(bookingController.currentCityCode, null)
            }
            else -> {

            }
        }
    }

    abstract fun getCityId(): Int
    abstract fun getCentreIds(): List<Int>?
    abstract fun getCityCode(): String?
    abstract fun getDayOfficeBooking(): DayOfficeBooking?
    abstract fun getCurrentBooking(): Booking?
    val cityId: Int @JvmName("cityId") get() = getCityId()
    val centreIds: List<Int>? @JvmName("centreIds") get() = getCentreIds()
    val cityCode: String? @JvmName("cityCode") get() = getCityCode()
    val dayOfficeBooking: DayOfficeBooking? @JvmName("dayOfficeBooking") get() = getDayOfficeBooking()
    val currentBooking: Booking? @JvmName("currentBooking") get() = getCurrentBooking()

    /**
     * The overloads below all route into the four-argument form, passing either an id pair or a
     * code pair with the other pair null.
     */
    private fun updateResourceListAdapter(cityId: Int) {
        updateResourceListAdapter(cityId, null)
    }

    private fun updateResourceListAdapter(cityId: Int, selectedCentres: List<Int>?) {
        updateResourceListAdapter(cityId, selectedCentres, null, null)
    }

    private fun updateResourceListAdapter(cityCode: String?, selectedCentreCodes: List<String>?) {
        updateResourceListAdapter(null, null, cityCode, selectedCentreCodes)
    }

    /**
     * Resolves a city id first. A code with no id is looked up in the database, giving 0 if it is
     * unknown; no id and no code gives 0; an id goes through getCityIdIfAvailable. It then asks
     * the subclass for resource data, builds the section's adapter, expands it and starts the
     * matching fetch.
     */
    private fun updateResourceListAdapter(cityId: Int?, selectedCentres: List<Int>?, cityCode: String?, selectedCentreCodes: List<String>?) {

        val centreCode = UserController.instance.clientProfile?.centreCode
        val homeCentreId = UserController.instance.clientProfile?.centreId

        val isVCBooking = bookingController.isVCBooking

        val currentCityId = when {
            cityId == null && cityCode != null -> {
                TecDatabase.instance.getCityByCityCode(cityCode)?.cityId ?: 0
            }
            cityId == null -> {
                0
            }
            else -> {
                getCityIdIfAvailable(cityId)
            }
        }

        // The guest count comes from the shared BookingHeaderController rather than numOfGuest.
        // Centre groups follow the LinkedHashMap's key order.
        val expandableListDetail = getResourceData(currentCityId, homeCentreId, selectedCentres, BookingHeaderController.getInstance().currentGuestCount, isVCBooking)
        val centresList: ArrayList<Centre> = ArrayList(expandableListDetail.keys)

        // Text shown when the list has no groups. COWORKING_SPACE and DAY_OFFICE show a zero
        // result count, and EVENT_SPACE and FUNCTION_ROOM show nothing.
        val staticText = when(bookingTabSection) {
            BookingTabSection.COWORKING_SPACE,
            BookingTabSection.DAY_OFFICE -> { getString(R.string.directory_num_of_results_found, "0") }
            BookingTabSection.EVENT_SPACE,
            BookingTabSection.FUNCTION_ROOM -> ""
            BookingTabSection.MEETING_ROOM -> getString(R.string.meeting_empty_message)
            BookingTabSection.HOT_DESK -> getString(R.string.desks_empty_message)
        }

        // HOT_DESK and FUNCTION_ROOM fall to the else branch and keep the previous adapter; when
        // that is null the whole block below is skipped, including the fetch.
        adapter = when(bookingTabSection) {
            BookingTabSection.COWORKING_SPACE -> { ExpandableListCoworkingSpaceAdapter(activity!!, isEditBooking(), centresList, expandableListDetail, hashMapOf(), false, false, this) }
            BookingTabSection.DAY_OFFICE -> { ExpandableListDayOfficeAdapter(activity!!, isEditBooking(), centresList, expandableListDetail, hashMapOf(), false, false, dayOfficeBooking, this) }
            BookingTabSection.MEETING_ROOM -> ExpandableListMeetingRoomAdapter(activity!!, isEditBooking(), centresList, expandableListDetail, this)
                .apply {
                    // Marks the room of the booking being edited as selected; with no booking the
                    // id is empty.
                    setSelectedResourceId(currentBooking?.roomCode ?: "") }
            BookingTabSection.EVENT_SPACE -> ExpandableListEventSpaceAdapter(activity!!, isEditBooking(), centresList, expandableListDetail, this).apply {
                // The header receives the resolved id, which may differ from the requested city
                // after the event-space fallback in getCityIdIfAvailable.
                bookingheaderView.updateCityId(currentCityId)
            }
            else -> adapter
        }

        // The home centre id from the client profile is set before the adapter is attached.
        adapter?.setHomeCentreId(homeCentreId)

        adapter?.let { adapter ->
            adapter.notifyDataSetChanged()
            expandableListView.setAdapter(adapter)
            // Every group starts expanded, and the group click listener returns true to consume
            // taps so the user cannot collapse a group.
            for (i in 0 until adapter.groupCount) {
                expandableListView.expandGroup(i)
            }
            expandableListView.setOnGroupClickListener { parent, v, groupPosition, id ->
                true
            }

            Log.d("fetch", "fetchResourceAvailabilities: cityId: ${cityId}, cityCode: ${cityCode}, currentCityId: ${currentCityId}")
            Log.d("fetch", "fetchResourceAvailabilities: storage: currentCity: ${bookingController.currentCity}, currentCityCode: ${bookingController.currentCityCode}, cityCode: ${bookingController.cityCode}")
            // Fetches start only after the adapter is attached. MEETING_ROOM uses the subclass
            // code while editing and the controller's cityCode otherwise; COWORKING_SPACE and
            // EVENT_SPACE use the resolved id plus pricing; the others fetch by the subclass code
            // only when it is non-null.
            when(bookingTabSection) {
                BookingTabSection.MEETING_ROOM -> {
                    if (isEditBooking()) {
                        fetchResourceAvailabilitiesByCityCode(this.cityCode ?: "")
                    } else {
                        fetchResourceAvailabilitiesByCityCode(bookingController.cityCode ?: "")
                    }
                }
                BookingTabSection.COWORKING_SPACE,
                BookingTabSection.EVENT_SPACE -> {
                    fetchResourceAvailabilities(currentCityId)
                    fetchResourcePricings(currentCityId)
                }
                else -> {
                    cityCode?.let { fetchResourceAvailabilitiesByCityCode(it) }
                }
            }

            emptyResourcesTextView.text = staticText
            // COWORKING_SPACE always hides the empty text, even with zero groups.
            emptyResourcesTextView.visibility = if (adapter.groupCount > 0 || bookingTabSection == BookingTabSection.COWORKING_SPACE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Maps a requested city to the one the list should show. For EVENT_SPACE, a city with no event
     * spaces switches to the first entry of the event space list, and if that list is empty the
     * requested id is kept. FUNCTION_ROOM throws NotImplementedError, so that section must not
     * reach the id branch.
     */
    private fun getCityIdIfAvailable(cityId: Int): Int {
        when(bookingTabSection) {
            BookingTabSection.MEETING_ROOM,
            BookingTabSection.HOT_DESK,
            BookingTabSection.COWORKING_SPACE,
            BookingTabSection.DAY_OFFICE -> {
                return cityId
            }
            BookingTabSection.EVENT_SPACE -> {
                // Fall back to the first city that has event spaces
                if (TecDatabase.instance.getEventSpaceByCityId(cityId).size <= 0) {
                    val eventSpaceList = TecDatabase.instance.eventSpaceList

                    if (eventSpaceList.size > 0) {
                        return eventSpaceList[0].cityId
                    }
                }
                return cityId
            }
            BookingTabSection.FUNCTION_ROOM -> {
                throw NotImplementedError()
            }
        }
    }

    /**
     * Contract for subclasses: the key order of the returned LinkedHashMap becomes the group
     * order, and each value is that centre's rows.
     */
    abstract fun getResourceData(cityId: Int, homeCentreId: Int?, selectedCentreIds: List<Int>?, numOfGuest: Int, isVcBooking: Boolean): LinkedHashMap<Centre, List<ResourceItem>>

    /**
     * Opens a time picker for one room. On confirm it writes the time to the header and opens the
     * room's detail screen.
     */
    private fun showTimeOptionDialog(roomCode: String?) {
        val confirmButtonText: String = resources.getString(R.string.button_confirm)
        val cancelButtonText: String = resources.getString(R.string.button_cancel)

        val bookingFor = bookingTabSection
        val resourceTimeFilterView = BookingTimeFilterDialogView(activity as Context,
            bookingController.currentMeetingLength, bookingController.currentDate,
            isEditBooking(), roomCode ?: "", bookingFor)

        // The positive button is given a null listener here and a real one after show(), so a tap
        // does not auto-dismiss and the handler controls dismissal; getButton returns the button
        // only after the dialog is shown.
        val dialogBuilder = MaterialAlertDialogBuilder(context as Context)
            .setPositiveButton(confirmButtonText, null)
            .setNegativeButton(cancelButtonText, null)
            .setView(resourceTimeFilterView)

        val dialog = dialogBuilder.show()

        // Called after show() so the picker's views already exist when it scrolls to the current
        // time.
        resourceTimeFilterView.moveToSelectedTime()

        resourceTimeFilterView.setListener(object : BookingTimeFilterDialogView.BookingTimeFilterDialogViewListener {
                override fun onTimeChanged(isTimeValid: Boolean) {
                    // Confirm stays clickable only while the picker reports a valid time.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isTimeValid
                }
            })

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            bookingheaderView.updateTimeSelection(resourceTimeFilterView.getStartTime(), resourceTimeFilterView.getDuration())
            dialog.dismiss()

            val intent = Intent(activity, ResourceDetailActivity::class.java)
            // The detail screen opens only when the picker has a room code, and the !! throws if
            // that code has no meeting room in the database.
            resourceTimeFilterView.roomCode?.let { roomCode ->
                val meetingRoom = TecDatabase.instance.getMeetingRoomByRoomCode(roomCode)
                val resourcesItem: ResourceItem = ResourceItem(meetingRoom!!)
                intent.putExtra("EXTRA_RESOURCE_ITEM", resourcesItem as Parcelable)
                intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", currentBooking as Parcelable?)
                intent.putExtra("EXTRA_IS_AVAILABLE", availabilityHaspMap[roomCode]?.isAvailable as Serializable?)
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult; this fragment's handler sees it only if the activity passes it
                // on.
                activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
            }
        }
    }

    override fun onGuestNumberChanged(guests: Int) {
        // A header value of 19 becomes 20 guests and, outside DAY_OFFICE, opens the limit dialog;
        // the list is rebuilt in every case.
        numOfGuest = guests + 1

        if (guests >= 19 && bookingTabSection != BookingTabSection.DAY_OFFICE) {
            // Uses the platform fragment manager; with no activity the transaction is null.
            val ft: FragmentTransaction? = activity?.fragmentManager?.beginTransaction()
            val args = Bundle()
            val dialog = GuestPickerSelectDialog()
            dialog.arguments = args
            dialog.show(ft, "GuestNumberLimitExceeded")
        }

        updateResourceListAdapter()
    }

    override fun onTimeSelectorOpen() {
        val start_date = bookingController.currentMeetingLength.start_date
        val end_date = bookingController.currentMeetingLength.end_date

        // The bottom sheet receives the current start and end and reports back through the
        // TimeSelectionBottomSheetFragmentListener methods of this class.
        val dialogFragment: TimeSelectionBottomSheetFragment = TimeSelectionBottomSheetFragment().newInstance(start_date, end_date, isEditBooking())
        dialogFragment.setTimeSelectionBottomSheetFragmentListener(this)
        if (activity != null) {
            dialogFragment.show(activity!!.supportFragmentManager, "Custom Bottom Sheet")
        }
    }

    /**
     * Subclass fetch routines. The entitlement variant is chosen only when the entitlement toggle
     * is on and the section is not MEETING_ROOM.
     */
    abstract fun fetchResourcePricings(cityId: Int)
    abstract fun fetchResourcePricingsByCityCode(cityCode: String)
    abstract fun fetchResourceAvailabilities(cityId: Int)
    abstract fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int)
    abstract fun fetchResourceAvailabilitiesByCityCode(cityCode: String)

    /**
     * An id takes priority. Otherwise a code of exactly five characters is stored as
     * currentCityCode, and any other code, including null or empty, is stored as cityCode; every
     * branch rebuilds the list.
     */
    override fun onCityChanged(cityId: Int?, cityCode: String?) {
        if (cityId != null) {
            bookingController.currentCity = cityId
            updateResourceListAdapter(cityId)
        } else if (!cityCode.isNullOrEmpty() && cityCode.length == 5) {
            bookingController.currentCityCode = cityCode
            updateResourceListAdapter(cityCode, null)
        } else {
            bookingController.cityCode = cityCode
            updateResourceListAdapter(cityCode, null)
        }
    }

    /**
     * Non-empty ids are stored and paired with the controller's currentCity. Otherwise the codes,
     * which may also be empty, are stored and paired with currentCityCode.
     */
    override fun onCentreChanged(centreIds: List<Int>, centreCodes: List<String>) {
        if (centreIds.isNotEmpty()) {
            bookingController.currentCentreIds = centreIds
            updateResourceListAdapter(bookingController.currentCity, centreIds)
        } else {
            bookingController.currentCentreCodes = centreCodes
            updateResourceListAdapter(bookingController.currentCityCode, centreCodes)
        }
    }

    /**
     * Refetches data for the current section without rebuilding the adapter. Id-based sections
     * fetch availability and pricing, code-based sections fetch by code or by an empty string, and
     * DAY_OFFICE skips the fetch when the controller has no city code.
     */
    private fun fetchResourceAvailability() {
        val module = bookingTabSection
        when (module) {
            BookingTabSection.HOT_DESK -> {
                fetchResourceAvailabilities(cityId)
                fetchResourcePricings(cityId)
            }
            BookingTabSection.COWORKING_SPACE -> {
                fetchResourceAvailabilities(cityId)
                fetchResourcePricings(cityId)
            }
            BookingTabSection.MEETING_ROOM -> {
                fetchResourceAvailabilitiesByCityCode(cityCode ?: "")
            }
            BookingTabSection.EVENT_SPACE -> {
                fetchResourceAvailabilities(cityId)
                fetchResourcePricings(cityId)
            }
            BookingTabSection.DAY_OFFICE -> {
                val currentCityCode = bookingController.currentCityCode
                currentCityCode?.let { fetchResourceAvailabilitiesByCityCode(it) }
            }
            BookingTabSection.FUNCTION_ROOM -> {
                fetchResourceAvailabilitiesByCityCode(cityCode ?: "")
            }
        }
    }

    abstract fun getBookingTabSection(): BookingTabSection
    val bookingTabSection: BookingTabSection @JvmName("bookingTabSection") get() = getBookingTabSection()

    /**
     * A date change keeps the list structure and only refetches availability.
     */
    override fun onDateChanged(date: Date) {
        fetchResourceAvailability()
    }

    override fun onTimeUpdated(startTimeAndEndTime: String) {
        bookingheaderView.updateDurationAndTime(startTimeAndEndTime)
        fetchResourceAvailability()
    }

    /**
     * Clears the header's duration text and then refetches.
     */
    override fun onTimeUpdated(startTime: String, endTime: String,
                               startTimePos: Int, endTimePos: Int,
                               selectedDuration: String) {


        val sectionName = bookingTabSection.sectionName

        bookingheaderView.updateDurationAndTime("");

        val duration = bookingController.getDuration(activity as Context)


        fetchResourceAvailability()
    }

    override fun onVCBookingCheckChanged(isChecked: Boolean) {
        // Rebuilds the list because getResourceData receives the controller's isVCBooking flag.
        updateResourceListAdapter(cityId, BookingHeaderController.getInstance().currentCentreIds)
    }

    /**
     * MEETING_ROOM rebuilds the whole list; other sections refetch, with entitlements only while
     * the box is checked.
     */
    override fun onEntitlementCheckChanged(isChecked: Boolean) {
        isViewEntitlement = isChecked
        if (bookingTabSection == BookingTabSection.MEETING_ROOM) {
            updateResourceListAdapter(cityId, BookingHeaderController.getInstance().currentCentreIds)
        } else {
            if (isChecked) {
                fetchResourceAvailabilitiesWithEntitlement(cityId)
            } else {
                fetchResourceAvailabilities(cityId)
            }
        }
    }

    /**
     * Logs an analytics click and opens the screen for the tapped resource. FUNCTION_ROOM falls
     * back to the MeetingRoom analytics type and opens nothing.
     */
    override fun onResourceDetail(resource: ResourceItem) {
        val sectionName = bookingTabSection.sectionName
        val resourcesType : Mixpanel.BookingResourceType = when(sectionName){
            BookingTabSection.MEETING_ROOM.sectionName -> Mixpanel.BookingResourceType.MeetingRoom
            BookingTabSection.HOT_DESK.sectionName -> Mixpanel.BookingResourceType.HotDesk
            BookingTabSection.EVENT_SPACE.sectionName -> Mixpanel.BookingResourceType.EventSpace
            BookingTabSection.COWORKING_SPACE.sectionName -> Mixpanel.BookingResourceType.Coworking
            BookingTabSection.DAY_OFFICE.sectionName -> Mixpanel.BookingResourceType.DayOffice
            else -> Mixpanel.BookingResourceType.MeetingRoom
        }

        // Stays "Unavailable" unless the resource has coworking centre availability and that
        // centre is open.
        var availability: String? = "Unavailable"
        var guestNumber: Int? = null
        var windowSelected: Boolean? = null
        var eventSpaceType : String? = null
        val resourceName = resource.getName(activity as Context)

        val cityName = resource.cityName
        val resources = resources
        var centreName = resource.getCentreName(LocaleManager.getLocale(resources))
        val coworkingCentreAvailability = resource.coworkingCentreAvailability
        if (coworkingCentreAvailability != null) {
            if (coworkingCentreAvailability.isCentreOpen) {
                availability = resource.coworkingCentreAvailability?.availability
            }
        }

        resource.eventSpace?.let {
            eventSpaceType = it.getEventSpaceType()
        }

        // Guest count and window choice are reported only for day offices; otherwise they are sent
        // as null.
        if(sectionName == BookingTabSection.DAY_OFFICE.sectionName) {
            guestNumber = bookingController.currentGuestCount
            windowSelected = resource.dayOfficeAvailability?.hasWindows
        }

        Mixpanel.getInstance().clickBookingResource(resourcesType, resourceName, cityName, centreName, true, availability, guestNumber,eventSpaceType,windowSelected, isEditBooking())

        // Event spaces open with startActivity and return no result. The other sections use
        // FINALIZE_BOOKING_REQUEST, which onActivityResult handles.
        if(sectionName == BookingTabSection.EVENT_SPACE.sectionName) {
            // Event Space
            val intent = Intent(activity, EventSpaceDetailActivity::class.java)
            intent.putExtra("EXTRA_CENTRE_ID", resource.centreId)
            intent.putExtra("EXTRA_EVENT_SPACE_ID", resource.eventSpaceId)
            startActivity(intent)
        } else if (sectionName == BookingTabSection.HOT_DESK.sectionName || sectionName == BookingTabSection.MEETING_ROOM.sectionName) {
            // Meeting Room / Hot Desk
            val intent = Intent(activity, ResourceDetailActivity::class.java)
            intent.putExtra("EXTRA_RESOURCE_ITEM", resource as Parcelable)
            intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", currentBooking as Parcelable?)
            // Copies the host activity's intent data, such as an incoming deep link, onto the
            // detail request.
            intent.data = requireActivity().intent.data
            intent.putExtra("EXTRA_IS_AVAILABLE", availabilityHaspMap[resource.id]?.isAvailable as Serializable?)
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        } else if (sectionName == BookingTabSection.COWORKING_SPACE.sectionName) {
            // Coworking
            val intent = Intent(activity, ResourceDetailActivity::class.java)
            intent.putExtra("EXTRA_RESOURCE_ITEM", resource as Parcelable)
            intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", currentBooking as Parcelable?)
            intent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
            intent.putExtra("EXTRA_IS_AVAILABLE", availabilityHaspMap[resource.id]?.isAvailable as Serializable?)
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        } else if (sectionName == BookingTabSection.DAY_OFFICE.sectionName) {
            // Day Office
            val intent = Intent(activity, ResourceDetailActivity::class.java)
            intent.putExtra("EXTRA_RESOURCE_ITEM", resource as Parcelable)
            // Day offices send the day office booking under their own key instead of
            // currentBooking.
            intent.putExtra("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE", dayOfficeBooking as Parcelable?)
            intent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
            intent.putExtra("EXTRA_IS_AVAILABLE", availabilityHaspMap[resource.id]?.isAvailable as Serializable?)
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        }
    }

    /**
     * Logs an analytics click with the detail flag false, then opens the time picker for the row's
     * meeting room code, or an empty code when the row has none.
     */
    override fun onAvailabilityLookup(resource: ResourceItem) {
        val sectionName = bookingTabSection.sectionName

        val resourceName = AssetUtils.getResourcesItemBaseName(activity!!, resource)
        val centre = TecDatabase.instance.getCentreByCentreId(resource.centreId)

        // The names stay empty when the centre id is not in the database.
        var cityName: String = ""
        var centreName: String = ""
        if(centre != null) {
            val city = TecDatabase.instance.getCityByCityId(centre.cityId)
            cityName = city?.name ?: ""
            centreName = centre.centreName ?: ""
        }

        val resourcesType : Mixpanel.BookingResourceType = when(sectionName){
            BookingTabSection.MEETING_ROOM.sectionName -> Mixpanel.BookingResourceType.MeetingRoom
            BookingTabSection.HOT_DESK.sectionName -> Mixpanel.BookingResourceType.HotDesk
            else -> Mixpanel.BookingResourceType.MeetingRoom
        }
        Mixpanel.getInstance().clickBookingResource(resourcesType, resourceName, cityName, centreName, false,null,null,null,null, isEditBooking())
        showTimeOptionDialog(resource.meetingRoom?.roomCode ?: "")
    }

    override fun onResourceBookNow(resource: Resource) {
        val sectionName = bookingTabSection.sectionName

        val resourceName = AssetUtils.getResourcesBaseName(activity!!, resource)
        val centre = TecDatabase.instance.getCentreByCentreId(resource.centreId)
    }

    /**
     * Logs a map click and opens the map for one centre, passing the current list's centres for
     * hot desk, meeting room and event space only.
     */
    override fun onCentreMapView(centre: Centre) {
        val sectionName = bookingTabSection.sectionName
        val resourcesType : Mixpanel.BookingResourceType = when(sectionName) {
            BookingTabSection.MEETING_ROOM.sectionName -> Mixpanel.BookingResourceType.MeetingRoom
            BookingTabSection.HOT_DESK.sectionName -> Mixpanel.BookingResourceType.HotDesk
            BookingTabSection.EVENT_SPACE.sectionName -> Mixpanel.BookingResourceType.EventSpace
            BookingTabSection.COWORKING_SPACE.sectionName -> Mixpanel.BookingResourceType.Coworking
            BookingTabSection.DAY_OFFICE.sectionName -> Mixpanel.BookingResourceType.DayOffice
            else -> Mixpanel.BookingResourceType.MeetingRoom
        }

        val cityName = TecDatabase.instance.getCityByCityId(centre.cityId)?.name ?: ""
        Mixpanel.getInstance().clickBookingMap(resourcesType, centre.centreName, cityName, isEditBooking())

        val intent = Intent(activity, MapActivity::class.java)
        intent.putExtra(MapActivity.EXTRA_RESOURCE_TYPE, bookingTabSection.sectionName)
        intent.putExtra(MapActivity.EXTRA_CENTRE, centre as Parcelable)

        when (bookingTabSection) {
            BookingTabSection.HOT_DESK, BookingTabSection.MEETING_ROOM -> {
                if (adapter != null) {
                    // The centre list is attached only when an adapter exists.
                    adapter!!.getCentresList().let { intent.putParcelableArrayListExtra(MapActivity.EXTRA_CENTRES_LIST, ArrayList(it)) }
                }
            }
            BookingTabSection.EVENT_SPACE -> {
                if (adapter != null) {
                    adapter!!.getCentresList().let { intent.putParcelableArrayListExtra(MapActivity.EXTRA_CENTRES_LIST, ArrayList(it)) }
                }
            }
            else -> {
            }
        }
        intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", currentBooking as Parcelable?)
        // The map's answer comes back as MAP_VIEW_REQUEST with RESULT_SELECT_CENTRE.
        activity?.startActivityForResult(intent, MainActivity.MAP_VIEW_REQUEST)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header from controller state each time the fragment returns to the
        // foreground, for example after the detail or map screen.
        bookingheaderView.setFilters()
    }

    /**
     * Replaces the adapter with data fetched for the coworking or day office sections. The
     * entitlement row is shown only when the entitlement map is non-empty.
     */
    fun updateCentreResourceAdapter(expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
                                    centreEntitlementHashMap: HashMap<String, List<Entitlement>>, dateTime: String) {

        if (centreEntitlementHashMap.size == 0) {
            bookingheaderView.hideEntitlementRow()
        } else {
            bookingheaderView.showEntitlementRow()
        }

        val genericDate = DateUtils.getGenericDate(dateTime)
        val today = Date()
        // Compares day of month, month and year through the deprecated Date getters, so any time
        // on the current calendar day counts; with an unparsable dateTime the value is false.
        val isToday : Boolean = genericDate != null && genericDate.date == today.date && genericDate.month == today.month && genericDate.year == today.year
        Log.d(javaClass.name, "is BookingTabSection.DAY_OFFICE " + bookingTabSection.name)

        // Without a context nothing is rebuilt, so a late result after detach is dropped.
        if(context != null) {
            adapter = when (bookingTabSection) {
                BookingTabSection.COWORKING_SPACE -> { ExpandableListCoworkingSpaceAdapter(requireContext(), isEditBooking(), expandableListDetail.keys.toMutableList(), expandableListDetail, centreEntitlementHashMap, isToday, isViewEntitlement, this) }
                BookingTabSection.DAY_OFFICE -> { ExpandableListDayOfficeAdapter(requireContext(), isEditBooking(), expandableListDetail.keys.toMutableList(), expandableListDetail,
                    centreEntitlementHashMap, isToday, isViewWindows, dayOfficeBooking, this) }
                else -> null
            }

            val centreId = UserController.instance.clientProfile?.centreId
            centreId?.let {
                // The home centre is resolved from the profile's centre id to its code; if either
                // is missing, no home centre is set.
                val centreCode = TecDatabase.instance.getCentreByCentreId(it)?.centreCode

                adapter?.let { adapter ->
                    centreCode?.let { adapter.setHomeCentreCode(it) }
                }
            }

            expandableListView.setAdapter(adapter)


            for (i in 0 until adapter!!.groupCount) {
                expandableListView.expandGroup(i)//expand the Group
            }

            expandableListView.setOnGroupClickListener { parent, v, groupPosition, id ->
                true
            }

            emptyResourcesTextView.text = resources.getString(R.string.directory_num_of_results_found, "0")
            // Unlike updateResourceListAdapter, coworking here shows the empty text when there are
            // no groups.
            emptyResourcesTextView.visibility = if (adapter!!.groupCount > 0) View.GONE else View.VISIBLE
        }
    }

    fun setAvailabilitiesHashMap(availabilityHaspMap: LinkedHashMap<String, ResourceAvailability>) {
        // The stored map feeds EXTRA_IS_AVAILABLE even when no adapter exists yet.
        this.availabilityHaspMap = availabilityHaspMap
        adapter?.updateAvailabilitiesHashMap(availabilityHaspMap)
    }

    /**
     * Pricing is passed only to the adapter and is not kept, and the !! requires an adapter to
     * have been built first.
     */
    fun setPricingHashMap(pricingHaspMap: LinkedHashMap<String, ResourcePricing>) {
        adapter?.updatePricingHashMap(pricingHaspMap)

        val groupCount = adapter!!.groupCount
        if (groupCount > 0) {
            // Expands only the first group, without animation.
            expandableListView.expandGroup(0, false)
        }
        emptyResourcesTextView.visibility = if (adapter!!.groupCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * The fragment is in edit mode when either kind of existing booking is supplied.
     */
    private fun isEditBooking(): Boolean = currentBooking != null || dayOfficeBooking != null

    /**
     * Re-evaluated on every access, so all reads follow the current edit state; both controllers
     * are shared singletons.
     */
    protected val bookingController: BookingHeaderController get() = if (isEditBooking()) {
        EditBookingHeaderController.getInstance()
    } else {
        BookingHeaderController.getInstance()
    }

    /**
     * Collapses every mapped group, then expands and scrolls to the chosen centre's group; an
     * unknown centre maps to group 0, and out-of-range positions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectCentreEvent) {
        val centreId = event.centreId
        centreOrderHaspMap.values.forEach {
            expandableListView.collapseGroup(it)
        }
        val groupPosition = centreOrderHaspMap[centreId] ?: 0
        if (groupPosition < expandableListView.count) {
            expandableListView.expandGroup(groupPosition, true)
            expandableListView.setSelectedGroup(groupPosition)
        }
    }

    abstract fun showOnboardingScreen()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshBookingFilterEvent) {
        // Resets the shared controller's date and time, refreshes the header, then refetches
        // through onDateChanged.
        BookingHeaderController.getInstance().resetDateAndTime()
        bookingheaderView.setFilters()
        onDateChanged(BookingHeaderController.getInstance().currentDate)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop; EventBus throws if the same subscriber registers
        // twice, and events are delivered only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Hides any progress indicator so it does not outlive the fragment.
        showProgress(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(javaClass.name, "onActivityResult:  " + requestCode + " , " + resultCode + " , " + data)
        when(requestCode) {
            // Resource detail
            MainActivity.FINALIZE_BOOKING_REQUEST -> {
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        // A completed booking closes the host activity and passes RESULT_OK on to
                        // its caller.
                        activity?.setResult(resultCode)
                        activity?.finish()
                    }
                    ResourceDetailActivity.RESULT_NO_MATCHING_DAY_OFFICE -> {
                        // When the detail screen found no matching day office, the seat count and
                        // list are refreshed.
                        bookingheaderView.updateSeatNumber()
                        updateResourceListAdapter()
                    }
                }
            }
            // Map
            MainActivity.MAP_VIEW_REQUEST -> {
                when(resultCode) {
                    MapActivity.RESULT_SELECT_CENTRE -> {
                        // A missing extra reads as 0, and an unmapped id scrolls to group 0.
                        val selectedCentreId = data?.getIntExtra("select_and_continue_centre_id", 0)
                        val pos = centreOrderHaspMap[selectedCentreId] ?: 0
                        if (pos < expandableListView.count) {
                            expandableListView.setSelectedGroup(pos)
                        }
                        val centres = java.util.ArrayList<Centre>()
                        val centreIds = java.util.ArrayList<Int>()
                        val cityId = bookingController.currentCity
                        // Keeps only the centre of the current city whose id matches. If none
                        // matches, onCentreChanged gets empty lists and takes its code branch.
                        for (centre in TecDatabase.instance.getCentresByCityId(cityId)) {
                            val centreId = centre.centreId
                            if (selectedCentreId == centreId) {
                                centreIds.add(centre.centreId)
                                centres.add(centre);
                            }
                        }
                        bookingheaderView.updateCentre(centres);
                        onCentreChanged(centreIds, emptyList())
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val user = UserController.instance.user
        // The share action is offered only when the user's isTecStaff_2 flag is true, and never on
        // HOT_DESK or FUNCTION_ROOM.
        if(user?.isTecStaff_2 == true) {
            when(bookingTabSection) {
                BookingTabSection.HOT_DESK,
                BookingTabSection.FUNCTION_ROOM -> {
                }
                else -> {
                    menu.add(Menu.NONE, R.id.action_share, Menu.NONE,"Share")?.setIcon(R.drawable.ic_share)?.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM)
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_share -> {
                // Builds the link twice, once to log and once to share; both read the same
                // controller state.
                AppUtils.log(createDeepLink().toString())
                activity?.let {
                    AppUtils.shareNow(it, createDeepLink().toString())
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Encodes the current filters as a deep link. Capacity is the controller's guest count plus
     * one, so 3 becomes "4"; the date is yyyyMMdd, and the start and end are reformatted from
     * yyyy-MM-dd'T'HH:mm:ss to HH:mm, so a time part of 09:30:00 becomes 09:30.
     */
    fun createDeepLink(): Uri {
        val cityCode = bookingController.cityCode
        val centreCode = bookingController.currentCentreCodes.firstOrNull()
        val numberOfGuest = (bookingController.currentGuestCount + 1).toString()
        val date = bookingController.currentDate
        val startTime = bookingController.currentMeetingLength.start_date
        val endTime = bookingController.currentMeetingLength.end_date
        val isVC = bookingController.isVCBooking

        val dateFormatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val dateComponents = dateFormatter.format(date)

        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        // parse throws ParseException when a stored time does not match the pattern.
        val startTimeComponents = if (startTime != null) sdf.format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(startTime)) else null
        val endTimeComponents = if (endTime != null) sdf.format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(endTime)) else null

        // adding query items
        val builder = Uri.Builder()
        // The scheme is null when the fragment has no context.
        builder.scheme(context?.let { AppUtils.getDeepLinkScheme(it) })

        // HOT_DESK and FUNCTION_ROOM set no authority, so their link carries only scheme and
        // query.
        when(bookingTabSection) {
            BookingTabSection.MEETING_ROOM -> builder.authority("meetingroomBooking")
            BookingTabSection.HOT_DESK -> Unit
            BookingTabSection.DAY_OFFICE -> builder.authority("dayofficeBooking")
            BookingTabSection.COWORKING_SPACE -> builder.authority("coworkingBooking")
            BookingTabSection.EVENT_SPACE -> builder.authority("eventspaceBooking")
            BookingTabSection.FUNCTION_ROOM -> Unit
        }

        if (cityCode != null) {
            builder.appendQueryParameter("cityCode", cityCode)
        }

        if (centreCode != null) {
            builder.appendQueryParameter("centreCode", centreCode)
        }

        builder.appendQueryParameter("capacity", numberOfGuest)

        if (dateComponents != null) {
            builder.appendQueryParameter("date", dateComponents)
        }

        if (startTimeComponents != null) {
            builder.appendQueryParameter("startTime", startTimeComponents)
        }

        if (endTimeComponents != null) {
            builder.appendQueryParameter("endTime", endTimeComponents)
        }

        // vc is added only when true; absence means a non-VC booking.
        if (isVC) {
            builder.appendQueryParameter("vc", "true")
        }

        return builder.build()
    }
}
