/*
 * Shows a list of events under two tabs: upcoming events, loaded as an Rx stream from
 * EventViewModel, and events the user registered for, loaded through ApiController callbacks. Tab
 * selection, swipe-to-refresh, the filter dialog's Apply button and onResume all trigger loading,
 * and currentTabSection decides which loader runs. Upcoming results also fill eventListHashMap by
 * event id, and the attended tab uses that map to turn reservations into Event objects, fetching
 * details only for ids not yet loaded. Lists reach the adapter through updateAdapter, which also
 * sets the currency of the current city's country and the empty label. onStop records whether a
 * load was still running so that onResume can start it again.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.tec.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.DiscourseActivity
import com.rentetia.tec.ui.activities.EventDetailsActivity
import com.rentetia.tec.ui.activities.EventWebviewActivity
import com.rentetia.tec.ui.activities.HelpDeskActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.customviews.CommunitySearchView
import com.rentetia.tec.ui.customviews.EventsFilterView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.EventAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.viewmodel.EventViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import retrofit2.HttpException

class EventMainFragment: MainFragment(),
    CommunitySearchView.CommunitySearchViewListener,
    EventAdapter.EventAdapterListener {

    /**
     * Key under which newInstance stores its argument and onCreate reads it back.
     */
    private val EVENT_MAIN_FRAGMENT = "EventMainFragment"
    private lateinit var eventRecyclerView: RecyclerView
    private lateinit var emptyTextView: RegularTextView
    private lateinit var eventAdapter: EventAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var filterButton: ExtendedFloatingActionButton

    /**
     * Filled by fetchEvents with every event that has a non-null eventId. Nothing in this class
     * clears it, so events from earlier cities or categories stay available to the attended tab.
     */
    private val eventListHashMap = hashMapOf<String, Event?>()
    /**
     * Rebuilt on each non-null response in fetchRegisteredEvent. Each item pairs a reservation
     * with the number of reservations stored locally for that event.
     */
    private val eventReservationList : ArrayList<ReservationItem> = arrayListOf()

    /**
     * Stays -1 until onViewCreated reads the profile. After that the filter dialog and onResume
     * can replace it.
     */
    private var currentCityId = -1
    private var currentPage = 1
    private var eventCategoryList : List<EventCategory> = emptyList()
    /**
     * Null means no category filter and is passed to getEvents as is. The filter dialog receives
     * "" in its place.
     */
    private var currentCategoryId: String? = null

    //value in tab' status
    enum class EventTabSection(val index: Int, val sectionName: String) {
        UPCOMING(0, "Upcoming"),
        ATTENDED(1, "Attended")
    }

    /**
     * Picks the loader in refreshResults, the list in refreshList, the filter button's visibility
     * and the analytics event type.
     */
    private var currentTabSection = EventTabSection.UPCOMING

    /**
     * Holds the last successful upcoming result and is null before the first one. On an error the
     * previous list is shown again, or an empty one.
     */
    private var eventList: ArrayList<Event>? = null
    /**
     * Kept so that onStop can tell whether the last upcoming load is still running.
     */
    private var eventsLoad: Disposable? = null
    /**
     * Set in onStop, then read and cleared in onResume.
     */
    private var reloadEvents = false

    private val eventViewModel : EventViewModel = TecApplication.injectEventViewModel()

    private var tabLayouts: List<TabLayout>? = null

    /**
     * Builds a second fragment that carries msg under EVENT_MAIN_FRAGMENT. Because this is an
     * instance method, the caller needs an existing instance to call it.
     */
    fun newInstance(msg: String): EventMainFragment {
        val fragment = EventMainFragment()
        //pass msg to fragment
        val bundle = Bundle()
        bundle.putSerializable(EVENT_MAIN_FRAGMENT, msg)
        fragment.arguments = bundle

        return fragment
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_event
    }

    /**
     * Binds the four lateinit views that the rest of the class uses. Reading any of them before
     * this runs throws UninitializedPropertyAccessException.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        eventRecyclerView = view.findViewById(R.id.events_recycler_view)
        refreshLayout = view.findViewById(R.id.events_list_swipe_layout)
        emptyTextView = view.findViewById(R.id.events_empty_text_view)
        filterButton = view.findViewById(R.id.fabFilter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable(EVENT_MAIN_FRAGMENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<CommunitySearchView>(R.id.communitySearchView)).setListener(this)

        val clientProfile = UserController.getInstance().clientProfile
        // The client profile's city wins. Without a profile, the city comes from UserController.
        currentCityId = clientProfile?.cityId ?: UserController.getInstance().getCityId()

        //add switch tabs to the tab header
        val tabHeader = view.findViewById<ViewGroup>(R.id.eventTabLayout)
        // Inflated with attachToRoot false and then inserted at index 0, so the tabs come before
        // the header's other children.
        val tabContent = layoutInflater.inflate(getTabsContent(), tabHeader, false)
        tabHeader.addView(tabContent, 0)
        // Every TabLayout found under the header gets the same listener, so a selection on any of
        // them updates the shared state.
        tabLayouts = AppUtils.findViewsWithType(tabHeader, TabLayout::class.java)

        tabLayouts?.forEach { tabLayout ->
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    currentPage = 1
                    // A null tab or a position that matches neither index leaves currentTabSection
                    // unchanged, and the list is still refreshed below.
                    when (tab?.position) {
                        EventTabSection.UPCOMING.index -> {
                            currentTabSection = EventTabSection.UPCOMING
                        }
                        EventTabSection.ATTENDED.index -> {
                            currentTabSection = EventTabSection.ATTENDED
                        }
                    }

                    when (currentTabSection) {
                        EventTabSection.UPCOMING -> {
                            Mixpanel.getInstance().clickEventType(Mixpanel.EventType.Upcoming, false);
                            filterButton.visibility = View.VISIBLE
                        }
                        // The filter's city and category feed only fetchEvents, so the filter
                        // button is hidden on the attended tab.
                        EventTabSection.ATTENDED -> {
                            Mixpanel.getInstance().clickEventType(Mixpanel.EventType.Attending, false);
                            filterButton.visibility = View.GONE
                        }
                    }
                    refreshResults()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        }

        //init recycler view
        initEventRecyclerView()
        initFilter()
    }

    @LayoutRes
    private fun getTabsContent(): Int {
        return R.layout.tab_event_layout
    }

    private fun refreshResults() {
        when (currentTabSection) {
            EventTabSection.UPCOMING -> {
                fetchEvents()
            }
            EventTabSection.ATTENDED -> {
                fetchRegisteredEvent();
            }
        }
    }

    private fun fetchRegisteredEvent() {

        // This path never turns the spinner on. Both callbacks only turn it off.
        ApiController.getInstance().getUpcomingUserRegisteredEvents(requireActivity(), object : ApiCallback<FacilityResponse<EventReservation>> {
            override fun success(response: FacilityResponse<EventReservation>?) {
                refreshLayout.isRefreshing = false

                // A null response leaves eventReservationList and the adapter as they were.
                if(response != null) {
                    eventReservationList.clear()
                    for (reservation in response.items) {
                        // For each reservation, the locally stored reservations for that event id
                        // are counted, and the count goes into the ReservationItem.
                        val resRegisterList =
                            TecDatabase.getInstance().getEventReservationListByEventId(reservation.id)
                        eventReservationList.add(ReservationItem(reservation, resRegisterList.size))
                    }
                    refreshList()
                }
            }

            override fun failure(apiError: ApiError?) {
                refreshLayout.isRefreshing = false

                // The activity check keeps resources and requireActivity from being used after the
                // fragment has detached. refreshList then shows whatever reservations the previous
                // success left behind.
                if (activity != null) {
                    refreshList()
                    val title = resources.getString(R.string.error)
                    // When apiError is null, the dialog shows an empty message.
                    val message = apiError?.getErrorMessage(requireActivity()) ?: ""
                    (activity as? MainActivity)?.showGeneralDialog(title, message)
                }
            }
        })
    }

    private fun refreshList() {
        when (currentTabSection) {
            EventTabSection.UPCOMING -> {
                updateAdapter(eventList ?: arrayListOf())
            }
            EventTabSection.ATTENDED -> {
                // This local list shadows the eventList field, so the upcoming list is not
                // changed.
                val eventList = arrayListOf<Event>()

                // reserved event ids mapped to already loaded events, null when not loaded yet
                val attendingEventMap = hashMapOf<String, Event?>()
                eventReservationList.forEach { reservationItem ->
                    val event = eventListHashMap[reservationItem.id]
                    attendingEventMap[reservationItem.id] = event
                }
                if (attendingEventMap.isNotEmpty()) {
                    // Events already loaded are added and shown at once, and missing ones are
                    // fetched one by one. Each successful fetch appends its event and redraws, so
                    // the order follows the callbacks. A failed fetch leaves that event out.
                    // Example: with three reservations, two of them cached, the adapter updates
                    // twice right away and once more when the third detail arrives.
                    attendingEventMap.forEach { (key, value) ->
                        if (value != null) {
                            eventList.add(value)
                            updateAdapter(eventList)
                        } else {
                            ApiController.getInstance().getEventDetails(key, object: ApiCallback<Event> {
                                override fun success(response: Event?) {
                                    if (response != null) {
                                        eventList.add(response)
                                    }
                                    updateAdapter(eventList)
                                }
                                override fun failure(apiError: ApiError?) {
                                }
                            })
                        }
                    }
                } else {
                    // With no reservations, the adapter gets an empty list and the empty label
                    // appears.
                    updateAdapter(eventList)
                }
            }
        }
    }

    private fun initFilter() {
        // Categories load asynchronously. If the button is tapped before this succeeds, the dialog
        // gets the previous list, which is empty at first. A failure keeps the previous list.
        ApiController.getInstance().getEventCategories(object : ApiCallback<List<EventCategory>> {
            override fun success(response: List<EventCategory>?) {
                val tempList = arrayListOf<EventCategory>()
                // Keeps only the categories whose id equals one of the listed ids, in response
                // order.
                response?.forEach { category: EventCategory ->
                    when(category.id) {
                        "101",
                        "107",
                        "110",
                        "116",
                        "199" -> tempList.add(category)
                    }
                }
                eventCategoryList = tempList.toList()
            }

            override fun failure(apiError: ApiError?) {
            }
        })
        filterButton.setOnClickListener {
            Mixpanel.getInstance().clickEventFilter();
            val positiveTitle = resources.getString(R.string.button_apply)
            val negativeTitle = resources.getString(R.string.button_cancel)
            // The dialog starts from the current city, the current category ("" when none is set),
            // the category list and the tab.
            val filterView =  EventsFilterView(requireActivity(), currentCityId, currentCategoryId ?: "", eventCategoryList, currentTabSection)
            MaterialAlertDialogBuilder(requireActivity())
                .setPositiveButton(positiveTitle) { dialog, which ->
                    val city = filterView.selectedCity
                    val category = filterView.selectedCategory

                    // Both choices are stored before refreshResults so the new load uses them.
                    // Cancel has a null listener and changes nothing.
                    currentCityId = city.cityId
                    currentCategoryId = category.id
                    refreshResults()

                    Mixpanel.getInstance().dismissEventFilter(filterView.selectedCategory.name, filterView.selectedCity.name);

                }
                .setNegativeButton(negativeTitle,null)
                .setView(filterView)
                .show()
        }
    }

    private fun initEventRecyclerView() {
        // Swipe-to-refresh reloads whichever tab is current.
        refreshLayout.setOnRefreshListener { refreshResults() }

        //configure recycler view
        eventRecyclerView.setHasFixedSize(true)
        // The list scrolls vertically in a single column.
        eventRecyclerView.layoutManager = LinearLayoutManager(requireActivity())

        eventAdapter = EventAdapter(this)
        eventRecyclerView.adapter = eventAdapter
        //perform events api
        fetchEvents()
    }

    private fun fetchEvents() {
        // Every branch of the subscription turns the spinner off again.
        refreshLayout.isRefreshing = true

        Log.d(javaClass.name, "fetchEvents: $currentCityId  and $currentCategoryId")
        val dateStr = DateUtils.getCurrentDateTime(requireActivity())
        // Work runs on the io scheduler and results arrive on the main thread, so the callbacks
        // can touch views.
        val disposable = eventViewModel.getEvents(currentCityId, currentCategoryId, dateStr, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ( { responeEvent ->
                refreshLayout.isRefreshing = false
                //Used to retrieve all events
                for (event in responeEvent.events){
                    // Events are merged into the map even when the result also carries an error.
                    event.eventId?.let {
                        eventListHashMap[it] = event
                    }
                }
                // The view model reports failures as an error field in its result. In that case
                // the previously loaded list stays.
                if (null == responeEvent.error) {
                    eventList = ArrayList(responeEvent.events)
                    //update adapter
                    updateAdapter(eventList!!)
                } else {
                    //event list need to update from retrieved from database (display message)
                    val title = getString(R.string.error)
                    var message: String
                    // An HttpException builds its message from an ApiError made of
                    // responeEvent.message. An UnknownHostException shows the connection error,
                    // and anything else shows the generic server error text.
                    message = when (responeEvent.error) {
                        is HttpException -> ApiError(responeEvent.message).getErrorMessage(requireActivity())
                        is UnknownHostException -> getString(R.string.connection_error)
                        else -> getString(R.string.api_error_500_message)
                    }
                    //disaply warnig message
                    (activity as? MainActivity)?.showGeneralDialog(title, message)

                    updateAdapter(eventList ?: arrayListOf())
                    updateEmptyLabel()
                }
            } ,{ err ->
                refreshLayout.isRefreshing = false
                // This branch handles an error thrown by the stream itself. The dialog shows the
                // throwable's text as is.
                Log.d(javaClass.name, "ErrorInterceptor: API throwable: $err")
                (activity as? MainActivity)?.showGeneralDialog("ERR", "Err: $err")
                updateAdapter(eventList ?: arrayListOf())
                updateEmptyLabel()
            })

        // The disposable goes to the base class's subscribe, and the value it returns is kept for
        // onStop's check.
        eventsLoad = subscribe(disposable)
    }

    private fun updateEmptyLabel() {
        emptyTextView.text = emptyTextHint
        // Reads the adapter's size after setDataList, so the label matches what is shown.
        if (eventAdapter.itemSize > 0) {
            emptyTextView.visibility = View.GONE
        } else {
            emptyTextView.visibility = View.VISIBLE
        }
    }

    private val emptyTextHint: String
        get() {
            var message = ""
            when (currentTabSection) {
                EventTabSection.UPCOMING -> {
                    message = resources.getString(R.string.event_empty_upcoming)
                }
                EventTabSection.ATTENDED -> {
                    message = resources.getString(R.string.event_empty_upcoming)
                }
            }
            return message
        }

    private fun updateAdapter(displayList: ArrayList<Event>) {
        // Looks up the current city's countryId, using 0 when the city is not stored. A missing
        // country passes a null currency code to the adapter.
        val country = TecDatabase.getInstance().getCountryByCountryId(TecDatabase.getInstance().getCityByCityId(currentCityId)?.countryId ?: 0)
        eventAdapter.setCurrencyCode(country?.defaultCurrencyCode)
        eventAdapter.setDataList(displayList)
        updateEmptyLabel()
    }

    override fun onRSVPClick(event: Event) {
        TODO("Not yet implemented")
    }

    override fun onMoreDetailsClick(event: Event) {
        openEventDetailScreen(event)
    }

    override fun onItemClick(event: Event) {
        openEventDetailScreen(event)
    }

    override fun onSearchBarClick() {
        // Started through the activity, so the result comes back to MainActivity with this request
        // code.
        activity?.startActivityForResult(Intent(requireActivity(), DirectoryActivity::class.java), MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST)
    }

    private fun openEventDetailScreen(item: Event) {
        var eventName = item.getDisplayName()
        val eventCal = DateUtils.getApiFormatWithHours(requireActivity()).parse(item.startDate)

        var eventRemaining = item.ticketLeft
        val cityObject = TecDatabase.getInstance().getCityByCityId(item.cityId)
        var cityName = cityObject?.name ?: ""

        // The analytics type follows the tab. A missing start date is sent as "" and an unknown
        // city as "".
        when (currentTabSection) {
            EventTabSection.UPCOMING -> {
                Mixpanel.getInstance().viewEventDetails(Mixpanel.EventType.Upcoming,
                    eventName, item.startDate?: "", cityName);
            }
            EventTabSection.ATTENDED -> {
                Mixpanel.getInstance().viewEventDetails(Mixpanel.EventType.Attending,
                    eventName,item.startDate ?: "", cityName);
            }
        }

        var intent = Intent(requireActivity(), EventWebviewActivity::class.java)
        // The event goes to EventWebviewActivity under the extra key declared in
        // EventDetailsActivity.
        intent.putExtra(EventDetailsActivity.EXTRAS_EVENT, item)
        startActivity(intent)
    }

    override fun onDiscourseButtonClick() {
        Mixpanel.getInstance().clickDiscourse()
        val intent = Intent(requireActivity(), DiscourseActivity::class.java)
        startActivity(intent)
    }

    override fun onNotificationButtonClick() {
        val intent = Intent(requireActivity(), HelpDeskActivity::class.java)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows with the data the adapter already holds.
        eventAdapter.notifyDataSetChanged()
        val clientProfile = UserController.getInstance().clientProfile
        // A load cut off at stop runs again for the tab shown, unless the city check below
        // reloads it anyway.
        if (reloadEvents && (clientProfile?.cityId ?: currentCityId) == currentCityId) {
            refreshResults()
        }
        reloadEvents = false
        // Past that, without a client profile nothing is reloaded. The data is fetched again only
        // when the profile's city differs from the one in use. This also replaces a city picked in
        // the filter.
        val cityId = clientProfile?.cityId ?: return
        // Example: the profile city is 12 and currentCityId is 7 from the filter. currentCityId
        // becomes 12 and the current tab loads again.
        if (currentCityId != cityId) {
            currentCityId = cityId
            when (currentTabSection) {
                EventTabSection.UPCOMING -> {
                    fetchEvents()
                }
                EventTabSection.ATTENDED -> {
                    fetchRegisteredEvent();
                }
            }
        }
    }

    override fun onStop() {
        // BaseFragment.onStop disposes a load still on its way (e.g. the promotion pop-up opened
        // over the list), so onResume starts it again.
        reloadEvents = eventsLoad?.isDisposed == false
        // The flag is read before super.onStop, because the base class disposes the load there.
        super.onStop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Each time the fragment becomes visible, an Upcoming event-type click is logged with
        // true, whatever tab is current.
        if(isVisibleToUser){
            Mixpanel.getInstance().clickEventType(Mixpanel.EventType.Upcoming, true);

        }
    }
}
