/*
 * Shows the user's reservations in a swipe-to-refresh list, with a spinner that picks meeting
 * room, coworking, day office or all services. Subclasses supply the API calls, the adapter,
 * refreshList and the reservation type, and this class fills mReservationItemList from their
 * callbacks. After the view is built it looks up the user's city and then its country to set
 * currencyCode, and only then calls fetchReservationData, which routes by the chosen filter. For
 * all services, the first meeting room page starts the coworking fetch, which chains into day
 * office, and the event fetch. Swipes, filter changes, EventBus refresh events and a changed
 * client on resume each start the load again.
 */
package com.rentetia.tec.ui.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.event.RefreshReservationEvent
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.adapters.ReservationProductOptionSpinnerAdapter
import com.rentetia.tec.ui.dialog.CancelBookingDialog
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.dialog.RescheduleBookingDialog
import com.rentetia.tec.ui.fragments.adapters.ReservationItemAdapter
import com.rentetia.tec.ui.listener.ReservationItemListener
import com.rentetia.tec.viewmodel.CityViewModel
import com.rentetia.tec.viewmodel.CountryViewModel
import com.rentetia.tec.viewmodel.ResourcesViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives cancel, edit and extend actions from the adapter and passes itself to
 * CancelBookingDialog. onReservationListUpdate, which overrides a member of one of these
 * interfaces, resets paging and reloads.
 */
abstract class ReservationEventBaseFragment : BaseFragment(), ReservationItemAdapter.ReservationAdapterListener, CancelBookingDialog.ReservationEventListener {

    /**
     * Called only in all-services mode, after the first meeting room page. It takes no page
     * number, so all events come in one response.
     */
    abstract fun getReservationEventList(callback: ApiCallback<FacilityResponse<EventReservation>>)
    /**
     * Receives currentPage. The response's isFirstPage, pageNumber and isLastPage drive the paging
     * state here.
     */
    abstract fun getReservationBookingList(pageNumber: Int, callback: ApiCallback<FacilityResponse<Booking>>)
    /**
     * The coworking and day office variants are only ever asked for page 1, and only while
     * currentPage is 1.
     */
    abstract fun getReservationCoworkingBookingList(pageNumber: Int, callback: ApiCallback<FacilityResponse<CoworkingBooking>>)
    abstract fun getReservationDayOfficeBookingList(pageNumber: Int, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>)
    /**
     * Called after each batch of items is added to mReservationItemList, and after meeting room
     * failures other than no network.
     */
    abstract fun refreshList()

    /**
     * Called once in onViewCreated with this fragment as listener. A null result leaves the
     * RecyclerView without an adapter.
     */
    abstract fun getReservationItemBaseAdapter(listener: ReservationItemAdapter.ReservationAdapterListener): ReservationItemAdapter?

    abstract fun getBookingType(): Mixpanel.BookingType
    /**
     * Passed to every Mixpanel filter event. The JvmName lets Java callers read it as
     * bookingType().
     */
    val bookingType: Mixpanel.BookingType @JvmName("bookingType") get() = getBookingType()

    // subclasses have to implement this function to specify the corresponding reservation type
    abstract fun getReservationType(): ReservationItem.ReservationItemType
    /**
     * When this is PAST_BOOKING, coworking and day office items take their PAST_ variants, while
     * meeting room items take this type unchanged.
     */
    val reservationType: ReservationItem.ReservationItemType @JvmName("reservationType") get() = getReservationType()

    /**
     * Left empty; all setup happens in onViewCreated.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reservation_event
    }

    /**
     * Read and cast to LinearLayoutManager in onScrolled, so it must be assigned before the list
     * scrolls; reading a lateinit property first throws.
     */
    protected lateinit var viewManager: RecyclerView.LayoutManager

    protected var reservationItemAdapter: ReservationItemAdapter? = null
    protected var eventListener: ReservationItemListener? = null

    /**
     * The shared list that every fetch callback appends to. It is replaced by a new list on a
     * filter change and on each first meeting room page.
     */
    protected var mReservationItemList: ArrayList<ReservationItem> = ArrayList()

    private val cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
    private val countryViewModel: CountryViewModel = TecApplication.injectCountriesViewModel()
    private val resourceViewModel: ResourcesViewModel = TecApplication.injectHotDesksViewModel()

    private var currentCityId = 0
    /**
     * Set from the country's default currency, and copied into UserController with "" in place of
     * null.
     */
    protected var currencyCode: String? = null
        set(currencyCode) {
            field = currencyCode
        }
    /**
     * Compared in onResume against the profile's clientId. Coworking and day office successes
     * update it, keeping the old value when the profile or its id is null.
     */
    private var currentClientId = ""

    /**
     * True only between loadMoreItems and the meeting room callback, which blocks a second page
     * request while one is pending.
     */
    private var isLoading = false
    /**
     * Copied from the meeting room response; while true, the scroll listener asks for no more
     * pages.
     */
    private var isLastPage = false

    // Minimum item count before more pages are loaded on scroll
    private val PAGE_SIZE = 50

    /**
     * Starts at 1. Page 1 is the only page the coworking and day office fetches ever request.
     */
    private var currentPage = 1

    /**
     * Starts at ALL_SERVICES to match spinner position 0, so the spinner's first callback finds no
     * change.
     */
    private var selectedProductFilter: BOOKING_PRODUCT_TYPE = BOOKING_PRODUCT_TYPE.ALL_SERVICES

    /**
     * The spinner maps to these values by comparing the selected text with string resources, not
     * with typeName.
     */
    enum class BOOKING_PRODUCT_TYPE(typeName: String) {
        ALL_SERVICES("all services"),
        MEETING_ROOM("meeting room"),
        COWORKING("coworking space"),
        DAY_OFFICE("day office")
    }

    /**
     * Order of setup: swipe handler, recycler and adapter, scroll listener, user ids, the city and
     * country lookup that starts the first fetch, then the spinner and a first Mixpanel report.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.reservations_event_list_swipe_layout).setOnRefreshListener {
            setRefreshing(true)
            // Resetting to page 1 makes the meeting room response a first page, so it replaces the
            // list instead of adding to it.
            resetPaging()
            fetchReservationData()
        }

        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).layoutManager = LinearLayoutManager(activity)
        reservationItemAdapter = getReservationItemBaseAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).adapter = reservationItemAdapter

        requireView().findViewById<RecyclerView>(R.id.reservations_event_recycler_view).addOnScrollListener(recyclerViewOnScrollListener)

        currentCityId = UserController.getInstance().getCityId()
        currentClientId = UserController.getInstance().getClientId()

        // Load reservations data
        cityViewModel.getCityByCityId(currentCityId).subscribe { vm ->
            // The view is gone when the lookup returns after the user left.
            if (view == null) return@subscribe
            val city = vm.city
            // The first fetch runs only after both lookups emit, so currencyCode is already stored
            // by then. If either lookup never emits, no initial fetch happens.
            countryViewModel.getCountry(city.countryId).subscribe { country ->
                currencyCode = country.country.defaultCurrencyCode
                UserController.getInstance().currencyCode = currencyCode ?: ""
                fetchReservationData()
            }
        }

        initFilterSpinner()

        // true marks this initial report; user changes in the spinner report with false.
        Mixpanel.getInstance().selectReservationFilterType(bookingType, selectedProductFilter, true)
    }

    private fun initFilterSpinner() {
        // Position 0 of this array is treated as all services, since its text matches none of the
        // three strings checked below.
        val filterList = resources.getStringArray(R.array.booking_product_type).toList()

        val customArrayAdapter = ReservationProductOptionSpinnerAdapter(activity!!, R.layout.spinner_product_item)
        customArrayAdapter.addAll(filterList)

        requireView().findViewById<Spinner>(R.id.filterSpinner).adapter = customArrayAdapter

        requireView().findViewById<Spinner>(R.id.filterSpinner).background.setColorFilter(
            resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<Spinner>(R.id.filterSpinner).setSelection(0)
        // Marks the shown entry in the adapter; this is repeated with filterList[position] on
        // every real change.
        customArrayAdapter.setSelectItem(filterList[0])

        requireView().findViewById<Spinner>(R.id.filterSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Any text that matches none of the three strings falls to ALL_SERVICES, so the
                // array entries must equal these strings exactly to select a single product.
                val newProductFilter = when (requireView().findViewById<Spinner>(R.id.filterSpinner).selectedItem) {
                    resources.getString(R.string.booking_meeting_room) -> BOOKING_PRODUCT_TYPE.MEETING_ROOM
                    resources.getString(R.string.booking_coworking) -> BOOKING_PRODUCT_TYPE.COWORKING
                    resources.getString(R.string.day_office) -> BOOKING_PRODUCT_TYPE.DAY_OFFICE
                    else -> BOOKING_PRODUCT_TYPE.ALL_SERVICES
                }
                // The callback made when the spinner first lays out repeats the current filter,
                // so it starts no fetch.
                if (newProductFilter == selectedProductFilter) return

                // Cleared here because the coworking and day office fetches only append and never
                // reset the list.
                mReservationItemList = ArrayList()
                resetPaging()
                selectedProductFilter = newProductFilter

                customArrayAdapter.setSelectItem(filterList[position])

                Mixpanel.getInstance().selectReservationFilterType(
                    bookingType,
                    selectedProductFilter,
                    false
                )
                fetchReservationData()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * isOnly is true when the coworking filter is chosen and false in the all-services chain,
     * where success goes on to day office. With currentPage above 1 it makes no request and only
     * stops the spinner. Items with status "Cancelled" are skipped.
     */
    private fun fetchCoworkingReservationData(isOnly: Boolean = true) {
        setRefreshing(currentPage == 1)

        if (currentPage == 1) {
            getReservationCoworkingBookingList(1, object : ApiCallback<FacilityResponse<CoworkingBooking>> {
                override fun success(value: FacilityResponse<CoworkingBooking>?) {
                    setRefreshing(false)
                    // Clearing the sign-out flag after a load keeps onResume from fetching again
                    // for the same sign-out.
                    currentClientId = UserController.getInstance().clientProfile?.clientId ?: currentClientId
                    UserController.getInstance().performedSignoutActivity = false
                    value?.let { bookingResponse ->

                        for (booking in bookingResponse.items) {
                            if(booking.status != "Cancelled") {
                                mReservationItemList.add(
                                    ReservationItem(booking,
                                        if (reservationType == ReservationItem.ReservationItemType.PAST_BOOKING)
                                            ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING
                                        else ReservationItem.ReservationItemType.COWORKING_BOOKING)
                                )
                            }
                        }
                        // The day office fetch is started before this refreshList call, and its
                        // own callback calls refreshList again.
                        if(!isOnly){
                            fetchDayOfficeReservationData(isOnly)
                        }
                        refreshList()
                    }
                }

                override fun failure(error: ApiError?) {
                    setRefreshing(false)
                }
            })
        }
    }

    /**
     * Same pattern as coworking: page 1 only, cancelled items skipped, and PAST_BOOKING mapped to
     * PAST_DAY_OFFICE_BOOKING.
     */
    private fun fetchDayOfficeReservationData(isOnly: Boolean = true) {
        setRefreshing(currentPage == 1)

        if (currentPage == 1) {
            getReservationDayOfficeBookingList(1, object : ApiCallback<FacilityResponse<DayOfficeBooking>> {
                override fun success(value: FacilityResponse<DayOfficeBooking>?) {
                    setRefreshing(false)
                    currentClientId = UserController.getInstance().clientProfile?.clientId ?: currentClientId
                    UserController.getInstance().performedSignoutActivity = false

                    value?.let { bookingResponse ->

                        for (booking in bookingResponse.items) {
                            if(booking.status != "Cancelled") {
                                mReservationItemList.add(
                                    ReservationItem(booking,
                                        if (reservationType == ReservationItem.ReservationItemType.PAST_BOOKING)
                                            ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING
                                        else ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING)
                                )
                            }
                        }

                        // The filter section is hidden only in all-services mode when the list is
                        // still empty at this point. For example, if no meeting room, coworking or
                        // event items have arrived, it is GONE; with the DAY_OFFICE filter it
                        // always stays VISIBLE.
                        requireView().findViewById<LinearLayout>(R.id.filterSectionLayout).visibility = if (mReservationItemList?.isEmpty() == true && !isOnly) View.GONE else View.VISIBLE
                        refreshList()
                    }
                }

                override fun failure(error: ApiError?) {
                    setRefreshing(false)
                }
            })
        }
    }

    /**
     * Every event is added with its quantity and no status filter. A failure is ignored and
     * refreshes nothing.
     */
    private fun fetchEventReservationData() {
        getReservationEventList(object : ApiCallback<FacilityResponse<EventReservation>> {
            override fun success(value: FacilityResponse<EventReservation>?) {
                value?.let { eventResponse ->
                    for (reservation in eventResponse.items) {
                        mReservationItemList.add(ReservationItem(reservation, reservation.quantity))
                    }
                    refreshList()
                }
            }

            override fun failure(error: ApiError?) {}
        })
    }

    /**
     * ALL_SERVICES takes the else branch and passes isOnly = false, which starts the whole chain.
     */
    private fun fetchReservationData() {
        setRefreshing(currentPage == 1)

        when (selectedProductFilter) {
            BOOKING_PRODUCT_TYPE.MEETING_ROOM -> fetchMeetingRoomReservationData()
            BOOKING_PRODUCT_TYPE.COWORKING -> fetchCoworkingReservationData()
            BOOKING_PRODUCT_TYPE.DAY_OFFICE -> fetchDayOfficeReservationData()
            else ->  fetchMeetingRoomReservationData(false)
        }
    }

    /**
     * The only paged fetch: it sends currentPage and takes the paging state back from the
     * response.
     */
    private fun fetchMeetingRoomReservationData(isOnly: Boolean = true) {
        getReservationBookingList(currentPage, object : ApiCallback<FacilityResponse<Booking>> {
            override fun success(value: FacilityResponse<Booking>?) {
                setRefreshing(false)

                value?.let { bookingResponse ->

                    if (bookingResponse.isFirstPage) {
                        // A first page replaces the whole list, and only then starts the coworking
                        // and event fetches, so coworking, day office and event items are appended
                        // after the first meeting room page. Later meeting room pages have
                        // isFirstPage false, so they append after those items and never repeat the
                        // coworking, day office or event fetch.
                        mReservationItemList = ArrayList()
                        if(!isOnly){
                            fetchCoworkingReservationData(isOnly)
                            fetchEventReservationData()
                        }
                    }

                    // Meeting room items keep reservationType as it is, with no cancelled filter.
                    for (booking in bookingResponse.items) {
                        mReservationItemList.add(ReservationItem(booking, reservationType))
                    }

                    refreshList()

                    isLoading = false
                    // currentPage follows the page the server reports, not the requested number.
                    currentPage = bookingResponse.pageNumber
                    isLastPage = bookingResponse.isLastPage
                }
            }

            override fun failure(error: ApiError?) {
                setRefreshing(false)
                // isLoading is only true after loadMoreItems, so stepping back undoes its
                // increment. For example, if a request for page 3 fails, currentPage returns to 2
                // and the next scroll asks for 3 again.
                if (isLoading) {
                    isLoading = false
                    currentPage -= 1
                }

                // Check if UI fragment was removed from context.
                activity?.let {
                    // A no-network error leaves the list untouched. Other errors redraw it only
                    // while the fragment still has an activity.
                    if (error?.code != ApiError.ERROR_CODE.NoNetworkConnection.name) {
                        refreshList()
                    }
                }
            }
        })
    }

    /**
     * Asks for the next meeting room page as the user nears the end of the list.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = viewManager.childCount
            val totalItemCount = viewManager.itemCount

            val llManager = viewManager as LinearLayoutManager
            val firstVisibleItemPosition = llManager.findFirstVisibleItemPosition()

            // Example: 8 rows visible, the first at position 35, 50 items in total: 8 + 35 = 43 ≥
            // 50 − 10, and 50 ≥ PAGE_SIZE, so a page loads. With fewer than 50 items it never
            // pages.
            if (!isLoading && !isLastPage && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 10
                    && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                loadMoreItems()
            }
        }
    }

    /** The next fetch asks for the first page again. */
    private fun resetPaging() {
        currentPage = 1
        isLastPage = false
        isLoading = false
    }

    private fun loadMoreItems() {
        // Coworking and day office have no further pages. In all-services mode only meeting rooms
        // page, because later pages are not first pages and start no other fetch.
        if (selectedProductFilter == BOOKING_PRODUCT_TYPE.COWORKING || selectedProductFilter == BOOKING_PRODUCT_TYPE.DAY_OFFICE) return
        isLoading = true
        currentPage += 1
        fetchReservationData()
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        // requireView throws once the view is gone; the null check only covers a layout without
        // the swipe view.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.reservations_event_list_swipe_layout) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.reservations_event_list_swipe_layout).isRefreshing = isRefreshing
        }
    }

    private fun loadHotDeskResourcesFromAPI(pageNumber: Int) {
        // Requests pages one after another, each next page asked for from doOnNext of the previous
        // one. The last page moves on to buildings, page 1.
        resourceViewModel.getHotDesks(pageNumber
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { vm ->
                Log.d(javaClass.name, "Mapping users to UIData...  doOnNext resources error: " + vm.error
                    + "  size: " + vm.resources.items.size + " pageNumber " + pageNumber + " hasNextPage " + vm.resources.hasNextPage + " ")
                if (vm.resources.hasNextPage) {
                    loadHotDeskResourcesFromAPI(pageNumber + 1)
                } else {
                    Log.d(javaClass.name, "Mapping users to UIData...  END")
                    loadBuildingsFromAPI(1)
                }
            }
            .subscribe { vm ->
                Log.d(javaClass.name, "Mapping users to UIData...  subscribe " + pageNumber)
            }
    }

    /**
     * Begins the resource chain: meeting rooms, then hot desks, buildings and centres, each paged
     * through until hasNextPage is false, ending in fetchReservationData. Unlike the hot desk
     * load, it sets no schedulers itself.
     */
    private fun loadMeetingRoomResourcesFromAPI(pageNumber: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadResourcesFromAPI " + pageNumber)
        resourceViewModel.getMeetingRooms(pageNumber
        ).doOnNext { vm ->
            Log.d(javaClass.name, "Mapping users to UIData...  doOnNext resources error: " + vm.error
                + "  size: " + vm.resources.items.size + " pageNumber " + pageNumber + " hasNextPage " + vm.resources.hasNextPage + " ")
            if (vm.resources.hasNextPage) {
                loadMeetingRoomResourcesFromAPI(pageNumber + 1)
            } else {
                Log.d(javaClass.name, "Mapping users to UIData...  END")
                loadHotDeskResourcesFromAPI(1)
            }
        }
            .subscribe { vm ->
                Log.d(javaClass.name, "Mapping users to UIData...  subscribe " + pageNumber)
            }
    }

    /**
     * Pages through buildings and then moves to centres. Each disposable is handed to subscribe.
     */
    private fun loadBuildingsFromAPI(pageNumber: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadCentresFromAPI " + pageNumber)
        val disposable = resourceViewModel.getBuildings(pageNumber
        )
            .doOnComplete { Log.d(javaClass.name, "Mapping users to UIData...  doOnComplete") }
            .subscribe { vm ->
                Log.d(javaClass.name, "ONCE Mapping users to UIData...  doOnNext centres error: " + vm.error
                    + "  size: " + vm.building.items.size + " / " + vm.building.totalItemCount + " pageNumber " + pageNumber + " hasNextPage " + vm.building.hasNextPage + " ")
                if (vm.building.hasNextPage) {
                    loadBuildingsFromAPI(pageNumber + 1)
                } else {
                    loadCentresFromAPI(1)
                }
            }

        subscribe(disposable)
    }

    /**
     * Last step of the chain; after the final centres page it fetches reservations, keeping the
     * current paging state.
     */
    private fun loadCentresFromAPI(pageNumber: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadCentresFromAPI " + pageNumber)
        val disposable = resourceViewModel.getCentres(pageNumber
        )
            .doOnComplete { Log.d(javaClass.name, "Mapping users to UIData...  doOnComplete") }
            .subscribe { vm ->
                Log.d(javaClass.name, "ONCE Mapping users to UIData...  doOnNext centres error: " + vm.error
                    + "  size: " + vm.centres.items.size + " / " + vm.centres.totalItemCount + " pageNumber " + pageNumber + " hasNextPage " + vm.centres.hasNextPage + " ")
                if (vm.centres.hasNextPage) {
                    loadCentresFromAPI(pageNumber + 1)
                } else {
                    fetchReservationData()
                }
            }

        subscribe(disposable)
    }

    /**
     * Resets paging so the reload starts with a first page that replaces the list.
     */
    override fun onReservationListUpdate() {
        resetPaging()
        fetchReservationData()
    }

    /**
     * The dialog receives the booking under "booking" and this fragment as its listener. It is
     * shown only when fragmentManager is non-null.
     */
    override fun onCancelBookingClick(reservationItem: ReservationItem) {
        val roomId = reservationItem.booking?.roomId
        val ft = fragmentManager?.beginTransaction()
        val bundle = Bundle()
        bundle.putParcelable("booking", reservationItem.booking)
        val newFragment = CancelBookingDialog()
        newFragment.arguments = bundle
        newFragment.reservationEventListener = this

        ft?.let {
            newFragment.show(it, "cancel_booking_tag")
        }
    }

    /**
     * The reschedule dialog's callback is forwarded to eventListener and does nothing when that is
     * null.
     */
    override fun onEditBookingClick(reservationItem: ReservationItem) {
        val roomId = reservationItem.booking?.roomId
        val mrUIData = roomId?.let {
            TecDatabase.getInstance().getMeetingRoomByRoomCode(it)
        }
        val ft = fragmentManager?.beginTransaction()
        var newFragment = RescheduleBookingDialog()
        val bundle = Bundle()
        bundle.putParcelable("booking", reservationItem.booking)
        newFragment.setListener(object : RescheduleBookingDialog.RescheduleBookingDialogListener {
            override fun onEditBooking() {
                eventListener?.onEditBookingClick(reservationItem)
            }
        })
        newFragment.arguments = bundle
        ft?.let {
            newFragment.show(it, "reschedule_booking_tag")
        }
    }

    /**
     * bookingId must be non-null, or the call throws before any request. Nothing happens when the
     * item has no booking.
     */
    override fun onExtendBookingClick(reservationItem: ReservationItem) {
        reservationItem.booking?.let { booking ->
            ApiController.getInstance().extendBooking(
                booking.bookingId!!, booking.roomId, booking.startDate, booking.endDate,
                booking.clientRemarks,
                booking.getPricingMechanism()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    EventBus.getDefault().post(RefreshReservationEvent(true))
                    if (!isAdded) return@subscribe
                    val bundle = Bundle()
                    val genericDialog = GenericDialog()
                    bundle.putString("title", getString(R.string.dialog_create_booking_ok_subtitle))
                    bundle.putString("message", getString(R.string.extend_message_ok))
                    genericDialog.arguments = bundle

                    // activity is non-null here because isAdded was true just above.
                    val fm = activity!!.supportFragmentManager
                    genericDialog.show(fm, javaClass.name)

                }, { error ->
                    if (!isAdded) return@subscribe
                    val bundle = Bundle()
                    val genericDialog = GenericDialog()
                    bundle.putString("title", getString(R.string.dialog_create_booking_error_title))
                    bundle.putString("message", getString(R.string.extend_message_fail))
                    genericDialog.arguments = bundle

                    val fm = activity!!.supportFragmentManager
                    genericDialog.show(fm, javaClass.name)
                })
        }
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop. Events
     * with isUpdated false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(refreshReservationEvent : RefreshReservationEvent) {
        Log.d(javaClass.name, "RefreshReservationEvent " + refreshReservationEvent.isUpdated)
        if (refreshReservationEvent.isUpdated) {
            onReservationListUpdate()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the fragment is stopped are missed; onResume covers a client change
        // or sign-out instead.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // A fetch runs when the profile's clientId differs from the last one seen, including a
        // null profile, or when a sign-out was flagged. Paging is not reset first.
        if (currentClientId != UserController.getInstance().clientProfile?.clientId
                || UserController.getInstance().performedSignoutActivity) {
            fetchReservationData()
        }
    }
}
