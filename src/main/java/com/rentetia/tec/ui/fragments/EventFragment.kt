/*
 * Shows upcoming events for one city and lets the user pick the city from a searchable list.
 * onViewCreated sets up both lists, reads the user's saved city id and loads the cities.
 * fetchCitiesData then puts an all-cities entry first and selects the matching city, and
 * onCityItemSelected loads that city's events through fetchEvents into the event adapter.
 * Pull-to-refresh and later city taps re-run fetchEvents. Taps on an event push a details screen
 * or a reservation web view. The fragment listens for toolbar refresh events only between onStart
 * and onStop.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.event.RefreshToolbarEvent
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.customviews.OrderingBadgeIconView
import com.rentetia.tec.ui.fragments.adapters.CitiesAdapter
import com.rentetia.tec.ui.fragments.adapters.EventAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.viewmodel.CityViewModel
import com.rentetia.tec.viewmodel.EventViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class EventFragment : BaseFragment(), EventAdapter.EventAdapterListener,
  CitiesAdapter.CitiesAdapterListener {

  /**
   * Being a member function, it needs an existing instance to be called on. It returns a separate
   * new fragment with the message stored under EVENT_FRAGMENT in its arguments.
   */
  fun newInstance(msg: String): EventFragment {
    val fragment = EventFragment()
    val args = Bundle()
    args.putSerializable(EVENT_FRAGMENT, msg)
    fragment.arguments = args
    return fragment
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_event
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      arguments!!.getSerializable(EVENT_FRAGMENT)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  /**
   * Both lists and their adapters are wired before any data is requested, so the adapters exist
   * when city and event results arrive.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    updateOrderingIconStatus()
    viewManager = LinearLayoutManager(activity)
    requireView().findViewById<RecyclerView>(R.id.event_cities_recycler_view).setHasFixedSize(true)
    requireView().findViewById<RecyclerView>(R.id.event_cities_recycler_view).layoutManager = viewManager
    requireView().findViewById<RecyclerView>(R.id.event_cities_recycler_view).addItemDecoration(
      DividerItemDecoration(
        activity,
        DividerItemDecoration.VERTICAL
      )
    )

    // The adapter is created only once per fragment instance. When the view is recreated, the same
    // adapter and its data are attached to the new RecyclerView.
    if (citiesAdapter == null) {
      citiesAdapter = CitiesAdapter(requireActivity(), this)
    }
    requireView().findViewById<RecyclerView>(R.id.event_cities_recycler_view).adapter = citiesAdapter
    requireView().findViewById<RecyclerView>(R.id.events_recycler_view).setHasFixedSize(true)
    requireView().findViewById<RecyclerView>(R.id.events_recycler_view).layoutManager = LinearLayoutManager(activity)

    requireView().findViewById<RecyclerView>(R.id.events_recycler_view).addItemDecoration(
      DividerItemDecoration(
        activity,
        DividerItemDecoration.VERTICAL
      )
    )
    if (eventAdapter == null) {
      eventAdapter = EventAdapter(this)
    }
    requireView().findViewById<RecyclerView>(R.id.events_recycler_view).adapter = eventAdapter

    // The saved id must be set before fetchCitiesData runs, because that method compares each city
    // against currentCityId to choose the initial selection.
    currentCityId = UserController.getInstance().getCityId()
    fetchCitiesData()
    // Pull-to-refresh reloads events for the current city only; the city list is not fetched
    // again.
    requireView().findViewById<SwipeRefreshLayout>(R.id.events_list_swipe_layout).setOnRefreshListener {
      requireView().findViewById<SwipeRefreshLayout>(R.id.events_list_swipe_layout).isRefreshing = true
      fetchEvents()
    }
    requireView().findViewById<FrameLayout>(R.id.city_selector_layout).setOnClickListener {
      openCitySelectionPicker()
    }
    requireView().findViewById<ImageView>(R.id.close_button).setOnClickListener {
      hideCitySelectionPicker()
    }
    // Every edit passes the full current text to the city adapter's filter, so the picker list
    // narrows as the user types.
    requireView().findViewById<EditText>(R.id.events_search_text).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        citiesAdapter?.filter?.filter(editable.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

    })
  }

  override fun initView(view: View, savedInstanceState: Bundle?) {

  }

  /**
   * Results with an error, or with an empty city list, are ignored, so no city is selected and no
   * events are fetched. For example, cities A(3) and B(7) with currentCityId 7 build the list [all
   * cities(-1), A, B]. currentCity becomes B, and onCityItemSelected(B) then loads events for id
   * 7.
   */
  private fun fetchCitiesData() {
    subscribe(cityViewModel.getCities().subscribe { result ->
      when {
        result.error == null -> {
          val dataSet: MutableList<City> = ArrayList()
          if (result.cities.isNotEmpty()) {
            // The synthetic entry with id -1 is inserted at index 0 so that "all cities" heads the
            // picker; its name is the localized string, capitalized.
            dataSet.add(
              0, City(
                -1, AppUtils.capitalize(
                  getString(R.string.all_cities)
                )
              )
            )
            for (country in result.cities) {
              if (country.cityId == currentCityId) {
                // If no city matches currentCityId, currentCity keeps its previous value, which is
                // the default -1 entry on first load.
                currentCity = country
              }
              dataSet.add(country)
            }
            updateCityAdapter(dataSet)
            onCityItemSelected(currentCity)
          }
        }
      }
    })
  }

  /**
   * -1 is the same id given to the all-cities entry; onViewCreated replaces it with the user's
   * saved city id.
   */
  private var currentCityId: Int = -1
  /**
   * This default stays until a fetched city matches currentCityId. updateAdapter reads its
   * countryId to look up the currency, and updateCityAdapter reads its name for the label.
   */
  private var currentCity: City = City(-1, "All Cities")
  /**
   * Requests events for currentCityId from the current date and time, passing null for the other
   * two filters. The work runs on the IO scheduler and results come back on the main thread, which
   * the view updates in the callbacks need.
   */
  private fun fetchEvents() {
    requireView().findViewById<SwipeRefreshLayout>(R.id.events_list_swipe_layout).isRefreshing = true
    val currentDateTime = DateUtils.getCurrentDateTime(requireActivity())
    subscribe(eventViewModel.getEvents(currentCityId, null, currentDateTime, null)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ result ->

        requireView().findViewById<SwipeRefreshLayout>(R.id.events_list_swipe_layout).isRefreshing = false

        val dataSet = result.events
        when {
          result.error == null -> {
            updateAdapter(dataSet)
          }
          else -> {
            requireView().findViewById<SwipeRefreshLayout>(R.id.events_list_swipe_layout).isRefreshing = false
            val dataSet = result.events
            when {
              result.error == null -> {
                updateAdapter(dataSet)
              }
              else -> {
                var title = getString(R.string.error)
                var message: String = when {
                  // The dialog text depends on the error type. HTTP errors use the server message
                  // parsed by ApiError, an unknown host shows the connection error, and anything
                  // else shows the generic server error text.
                  result.error is HttpException -> {
                    val apiError = ApiError(result.message)
                    apiError.getErrorMessage(requireActivity())
                  }
                  result.error is UnknownHostException -> {
                    getString(R.string.connection_error)
                  }
                  else -> {
                    getString(R.string.api_error_500_message)
                  }
                }
                val activity = activity as? MainActivity
                activity?.showGeneralDialog(title, message)
              }
            }
            updateEmptyLabel()
          }
        }
        // After every result, the empty label is worked out again from the adapter's item count,
        // so it matches what the list actually holds.
        updateEmptyLabel()
      }, { throwable ->
        Log.d(javaClass.name, "ErrorInterceptor: API throwable: " + throwable.toString())
        val activity = activity
        if (activity is MainActivity) {
          activity.showGeneralDialog("ERR", "Err: $throwable")
        }
        updateEmptyLabel()
      }))
  }

  /**
   * The empty view shows when the adapter has no items, or when there is no adapter at all, since
   * a null count counts as 0.
   */
  private fun updateEmptyLabel() {
    requireView().findViewById<LinearLayout>(R.id.events_empty).visibility =
      if (eventAdapter?.itemCount ?: 0 > 0) View.GONE else View.VISIBLE
  }

  /**
   * The label shows currentCity's name, so currentCity must be set before this call. An empty list
   * leaves the adapter's data unchanged.
   */
  private fun updateCityAdapter(dataSet: MutableList<City>) {
    requireView().findViewById<TextView>(R.id.city_label).text = currentCity.name
    if (dataSet.isNotEmpty()) {
      if (citiesAdapter != null) {
        citiesAdapter?.setDataList(dataSet)
      }
    }
  }

  private val EVENT_FRAGMENT: String = "EVENT_FRAGMENT"
  /**
   * Replaces the event rows and then sets the currency from the selected city's country; if no
   * country is found, the code passed on is null.
   */
  private fun updateAdapter(eventList: List<Event>) {
    Log.d(javaClass.name, "Dispatching " + eventList.size + " , " + eventList)
    requireView().findViewById<LinearLayout>(R.id.events_empty).visibility =
      if (eventList.isNotEmpty()) View.GONE else View.VISIBLE
    val dataSet = eventList.ifEmpty { mutableListOf() }
    eventAdapter?.setDataList(dataSet)

    // currency
    val country = TecDatabase.getInstance().getCountryByCountryId(currentCity.countryId)
    val currencyCode = country?.defaultCurrencyCode
    eventAdapter?.setCurrencyCode(currencyCode)
  }

  private var citiesAdapter: CitiesAdapter? = null
  private var eventAdapter: EventAdapter? = null
  private lateinit var viewManager: RecyclerView.LayoutManager
  private var badgeIcon: OrderingBadgeIconView? = null

  /**
   * The client lookup is sent first, then the reservation link opens at once in a web view. The
   * navigation does not wait for the lookup to finish.
   */
  override fun onRSVPClick(event: Event) {
    mixpanelEventRegistered(event)
    getMainFragment().pushFragment(EventWebViewFragment.newInstance(event.getReservationLink()))
  }

  /**
   * Does nothing when no client id is stored. The client request is asynchronous; unsuccessful
   * responses and failures are only logged.
   */
  private fun mixpanelEventRegistered(event: Event) {
    val clientId = UserController.getInstance().getClientId()

    if (clientId != null) {
      ApiController.getInstance().getClient(clientId, object: Callback<Client> {
        override fun onResponse(call: Call<Client>, response: Response<Client>) {
          if (response.isSuccessful) {
            val data = response.body()
            if (data != null) {
              val eventName = event.getDisplayName();
              val eventCity = event.address?.city;
              val eventIndustry = data.industryId
              val eventPrivate = data.type
              val eventNationality = data.countryOfOrigin

              // The client's centre comes from the local database; a null centre makes both the
              // centre name and its city null.
              val centre = TecDatabase.getInstance().getCentreByCentreId(data.centreId)
              val careerLevelValue = centre?.centreName
              // City of the client's centre
              val cityId = centre?.let { TecDatabase.getInstance().getCityByCityId(it.cityId) }
              val cityName = cityId?.name

              val eventTitle : String = event.getDisplayName()
              // The date format needs an attached activity; when the fragment is detached,
              // eventDate is null.
              val eventDate = activity?.let { DateUtils.getApiFormatWithHours(it).parse(event.startDate) }
              val eventQuantity = event.ticketLeft
            }
          } else {
            Log.d(activity?.localClassName, "getClient: err: " + response.body());
            Log.d(activity?.localClassName, "getClient: errorBody: " + response.errorBody());
          }
        }

        override fun onFailure(call: Call<Client>, t: Throwable) {
          Log.d(activity?.localClassName, "getClient: " + t)
        }
      })
    }
  }

  /**
   * Opens a new EventDetailsFragment for the event through the main fragment's pushFragment.
   */
  private fun openEventDetailScreen(event: Event) {
    val eventTitle : String = event.getDisplayName()
    val eventDate = DateUtils.getApiFormatWithHours(requireActivity()).parse(event.startDate)
    val eventQuantity = event.ticketLeft

    getMainFragment().pushFragment(EventDetailsFragment().newInstance(event))
  }

  /**
   * The "more details" button and a row tap both open the same details screen.
   */
  override fun onMoreDetailsClick(event: Event) {
    openEventDetailScreen(event)
  }

  override fun onItemClick(event: Event) {
    openEventDetailScreen(event);
  }

  /**
   * Called by the adapter when a city is tapped, and by fetchCitiesData for the first selection.
   * It closes the picker, stores the city, marks it selected in the adapter, shows its localized
   * name and reloads events.
   */
  override fun onCityItemSelected(city: City) {
    hideCitySelectionPicker()
    currentCity = city
    currentCityId = city.cityId
    val cityName: String = city.getLocalizedName(requireActivity())
    citiesAdapter?.cityIdSelected = currentCityId
    requireView().findViewById<TextView>(R.id.city_label).text = cityName
    fetchEvents()
  }

  private fun openCitySelectionPicker() {
    requireView().findViewById<LinearLayout>(R.id.city_list_layout).visibility = View.VISIBLE
  }

  private fun hideCitySelectionPicker() {
    requireView().findViewById<LinearLayout>(R.id.city_list_layout).visibility = View.GONE
    // The soft keyboard is hidden as well, because the search field may have opened it while the
    // picker was showing.
    AppUtils.hideKeyboard(requireActivity())
  }

  /**
   * Delivered on the main thread, and only while the fragment is registered between onStart and
   * onStop.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: RefreshToolbarEvent) {
    updateOrderingIconStatus()
  }

  public override fun onStart() {
    super.onStart()
    // Paired with the unregister call in onStop, so the bus keeps no reference to the fragment
    // after it stops.
    EventBus.getDefault().register(this)
  }

  public override fun onStop() {
    super.onStop()
    EventBus.getDefault().unregister(this)
  }

  override fun onResume() {
    super.onResume()
    // Redraws the existing event rows each time the fragment resumes, without fetching new data.
    eventAdapter?.notifyDataSetChanged()
    updateOrderingIconStatus()
  }

  private fun updateOrderingIconStatus() {
  }

  /**
   * Both view models come from TecApplication when the fragment object is constructed, before any
   * view exists.
   */
  private val cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
  private val eventViewModel: EventViewModel = TecApplication.injectEventViewModel()
}
