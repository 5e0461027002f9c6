/*
 * Shows a searchable, paged directory of members and companies, switched by tabs and narrowed by a
 * filter dialog. onCreate wires the tabs, the debounced search field, the filter button and the
 * scroll listener, then loads cities (which starts the first member search) and the current user
 * (which sets whether the company tab may open). Every new search goes through performMemberSearch
 * or performClientSearch, which store the query in shared fields (name, cityId, centreId,
 * industryId, isAscOrder), reset currentPage to 1 and call a fetch method. The fetch callbacks
 * either replace or append adapter rows, then update currentPage, isLoading and isLastPage, which
 * the scroll listener reads before requesting the next page.
 */
package com.rentetia.tec.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.analytic.Mixpanel.DirectoryType
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.DirectoryFilterController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.City
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.DirectoryPeopleFilterView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.DirectoryItemAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.NumberUtils
import com.rentetia.tec.viewmodel.CityViewModel
import io.reactivex.disposables.Disposable
import java.util.TreeMap

class DirectoryActivity : BaseActivity(), DirectoryItemAdapter.DirectoryItemAdapterListener {

	/**
	 * Set while a page request is in flight so that the scroll listener does not ask for the same
	 * page twice.
	 */
	private var isLoading: Boolean = false
	/**
	 * Taken from the last response; once true, scrolling requests no further pages until a search
	 * that returns a page marked otherwise.
	 */
	private var isLastPage: Boolean = false

	// Start with page 1
	private var currentPage = 1

	/**
	 * Used only as a scroll threshold: paging starts only once the list holds at least this many
	 * rows.
	 */
	private val PAGE_SIZE = 50

	/**
	 * Filter ids sent with every fetch; 0 is what is stored when no city, centre or industry is
	 * chosen.
	 */
	private var cityId: Int = 0
	private var centreId: Int = 0

	private var industryId: Int = 0

	private var isAscOrder: Boolean = true
	private lateinit var resultAdapter: DirectoryItemAdapter
	private var cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
	/**
	 * Cities keyed by cityId, used to attach a City to each result through its centre's cityId.
	 */
	private var citiesHashMap: TreeMap<Int, City> = TreeMap<Int, City>()
	private var citiesSubscription: Disposable? = null
	private var tabLayouts: List<TabLayout>? = null
	private var currentTabSection: DirectoryTabSection = DirectoryTabSection.PEOPLES
	/**
	 * Stays false until fetchUserClient or a successful privacy-settings result sets it; while
	 * false, the company tab cannot stay selected.
	 */
	private var isCompanyPrivacyPublic: Boolean = false

	/**
	 * Main-looper handler that holds the single pending debounced search in workRunnable.
	 */
	private var handler: Handler = Handler(Looper.getMainLooper())
	private var workRunnable: Runnable? = null
	/**
	 * Name text of the current search, read by both fetch methods; empty means no name filter.
	 */
	private var name: String = ""
	/**
	 * Records which kind of search ran last; set by the two search entry points.
	 */
	private var directoryType = DirectorySearchItem.DirectoryType.MEMBERS
	private lateinit var layoutManager: RecyclerView.LayoutManager

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_directory)
		val extra = intent.extras
		val tabFlag = extra?.getInt(EXTRA_DIRECTORY_TAB, 0)

		// Extra value 1 opens on companies; a missing extra or any other value opens on people.
		currentTabSection = if (tabFlag == 1) {
			DirectoryTabSection.COMPANIES
		} else {
			DirectoryTabSection.PEOPLES
		}

		val baseView: ViewGroup = findViewById(com.tec.tec.R.id.content)
		// Tabs are inflated into the content container at index 0, so they sit above the existing
		// content.
		val stub: View = layoutInflater.inflate(getTabsContent(), baseView, false)
		baseView.addView(stub, 0)

		val rootView: View = baseView.rootView
		tabLayouts = AppUtils.findViewsWithType(rootView, TabLayout::class.java)
		tabLayouts?.let { tabLayouts ->
			Mixpanel.getInstance().clickDirectoryType(DirectoryType.Members, isLaunch = true, isAccessible = true)
			for (tabLayout in tabLayouts) {
				tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
					override fun onTabSelected(p0: TabLayout.Tab?) {
						// Any tab change restarts paging from the first page.
						currentPage = 1
						when (p0?.position) {
							0 -> {
								Mixpanel.getInstance().clickDirectoryType(DirectoryType.Members, isLaunch = false, isAccessible = true)
								currentTabSection = DirectoryTabSection.PEOPLES
								refreshResults()
							}
							1 -> {

								val isAdminUser = UserController.getInstance().isAdminUser
								// Without public company privacy, the section is forced back to
								// people before tab 0 is reselected, so the refresh below loads
								// members and the dialog explains why.
								if (!isCompanyPrivacyPublic) {
									Mixpanel.getInstance().clickDirectoryType(DirectoryType.Companies, isLaunch = false, isAccessible = false)
									currentTabSection = DirectoryTabSection.PEOPLES
									tabLayout.getTabAt(0)?.select()
									showAlertMessage(isAdminUser)
								} else {
									Mixpanel.getInstance().clickDirectoryType(DirectoryType.Companies, isLaunch = false, isAccessible = true)
									currentTabSection = DirectoryTabSection.COMPANIES
								}
								refreshResults()
							}
						}
					}

					override fun onTabUnselected(p0: TabLayout.Tab?) {}

					override fun onTabReselected(p0: TabLayout.Tab?) {}
				})

			}
		}

		val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
		val toolbarTitle = resources.getString(R.string.directory)

		initToolbar(toolbar, toolbarTitle)

		val positiveText = resources.getString(R.string.button_apply)
		val negativeText = resources.getString(R.string.button_cancel)

		layoutManager = LinearLayoutManager(this)
		findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager = layoutManager

		resultAdapter = DirectoryItemAdapter(this)
		findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter
		findViewById<RecyclerView>(R.id.resultRecyclerView).addOnScrollListener(recyclerViewOnScrollListener)

		findViewById<EditText>(R.id.directorySearchEditText).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {
				// The clear button is shown only while the field holds text.
				findViewById<ImageButton>(R.id.clearTextButton).visibility = if ((p0?.length ?: 0) > 0) View.VISIBLE else View.GONE
				// Debounce: each change cancels the pending search and posts a new one 500 ms
				// later, so typing "abc" quickly runs a single search for "abc".
				workRunnable?.let { handler.removeCallbacks(it) }
				workRunnable = Runnable {
					performSearch(p0.toString())
				}

				workRunnable?.let { handler.postDelayed(it, 500) }
			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
		})

		findViewById<EditText>(R.id.directorySearchEditText).setOnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				findViewById<EditText>(R.id.directorySearchEditText).clearFocus()
				AppUtils.hideKeyboard(this)
			}
			// Returning false leaves the default IME handling in place after the field loses focus
			// and the keyboard hides.
			return@setOnEditorActionListener false
		}

		findViewById<ExtendedFloatingActionButton>(R.id.fabFilter).setOnClickListener { view ->
			when (currentTabSection) {
				DirectoryTabSection.PEOPLES -> Mixpanel.getInstance().clickDirectoryFilter(DirectoryType.Members)
				DirectoryTabSection.COMPANIES -> Mixpanel.getInstance().clickDirectoryFilter(DirectoryType.Companies)
			}
			findViewById<EditText>(R.id.directorySearchEditText).clearFocus()
			AppUtils.hideKeyboard(this)
			val peopleFilterView = DirectoryPeopleFilterView(this, null, currentTabSection)
			MaterialAlertDialogBuilder(this)
				.setPositiveButton(positiveText) { dialog, which ->
					DirectoryFilterController.getInstance().city = peopleFilterView.selectedCity
					DirectoryFilterController.getInstance().centre = peopleFilterView.selectedCentre
					DirectoryFilterController.getInstance().industry = peopleFilterView.selectedIndustry
					DirectoryFilterController.getInstance().isAsc = peopleFilterView.selectedSortBy

					cityId = DirectoryFilterController.getInstance().city?.cityId ?: 0
					centreId = DirectoryFilterController.getInstance().centre?.centreId ?: 0
					industryId = DirectoryFilterController.getInstance().industry?.industryId ?: 0
					isAscOrder = DirectoryFilterController.getInstance().isAsc

					when (currentTabSection) {
						DirectoryTabSection.PEOPLES -> {
							// The filtered search keeps the text currently in the search field as
							// the name query.
							performMemberSearch(cityId, centreId, isAscOrder)
							Mixpanel.getInstance().directoryPeopleFilterDismissed(peopleFilterView.selectedSortByParameter, peopleFilterView.selectedCity.name, peopleFilterView.selectedCentre.name)
						}
						DirectoryTabSection.COMPANIES -> {
							performClientSearch(industryId, cityId, centreId, isAscOrder)
							Mixpanel.getInstance().directoryCompanyFilterDismissed(peopleFilterView.selectedSortByParameter, peopleFilterView.selectedIndustry.name, peopleFilterView.selectedCity.name, peopleFilterView.selectedCentre.name)
						}
					}
				}
				.setNegativeButton(negativeText, null)
				.setView(peopleFilterView)
				.show()
		}

		// Shows a zero count and hides the progress bar until the first response arrives.
		updateResultCount(0)
		// Fetching cities also starts the first member search once they arrive, so the member list
		// does not load before cities can be attached to rows.
		fetchAvailableCities()
		fetchUserClient()
	}

	private fun fetchUserClient() {
		val apiController = ApiController.getInstance()
		apiController.getCurrentUser(object : ApiCallback<User> {
			override fun success(response: User?) {
				val accessibility = response?.accessibility
				val isSuperUser = response?.roles?.contains("Admin") ?: false
				// The company counts as public when the current client's accessibility contains "Public".
				val isUserCompanyActivated = UserController.getInstance().currentClientInfo?.accessibility?.contains("Public") ?: false
				// Only the current client's accessibility from UserController decides the flag;
				// the fetched user's fields do not change it.
				isCompanyPrivacyPublic = isUserCompanyActivated
				// A screen opened on the company tab selects that tab only after the privacy flag
				// is known, so the gate in the tab listener uses the real value.
				if (currentTabSection == DirectoryTabSection.COMPANIES) {
					tabLayouts?.forEach { it.getTabAt(DirectoryTabSection.COMPANIES.index)?.select() }
				}
			}

			override fun failure(apiError: ApiError?) {
			}
		})
	}

	/**
	 * Starts a fresh listing for the current section with no name query; clearing the field also
	 * fires the text watcher, so a debounced empty search follows 500 ms later.
	 */
	private fun refreshResults() {
		findViewById<EditText>(R.id.directorySearchEditText).text.clear()
		name = ""
		when (currentTabSection) {
			DirectoryTabSection.PEOPLES -> fetchMemberDirectory()
			DirectoryTabSection.COMPANIES -> {
				fetchCompanyDirectory()
			}
		}

	}

	/**
	 * Adds a button to viewGroup that shows the given dialog builder each time it is tapped.
	 */
	private fun addDialogLauncher(viewGroup: ViewGroup, @StringRes text: Int, alertDialogBuilder: AlertDialog.Builder) {
		val button = MaterialButton(viewGroup.context)
		button.setOnClickListener {
			alertDialogBuilder.show()
		}
		button.setText(text)
		viewGroup.addView(button)
	}

	companion object {
		const val EXTRA_DIRECTORY_TAB = "EXTRA_DIRECTORY_TAB"
	}

	private fun getTabsContent(): Int {
		return R.layout.tab_directory_layout
	}

	private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener =
		object : RecyclerView.OnScrollListener() {
			// Example: with 50 rows loaded, 8 visible and the first visible at position 33, 8 + 33
			// = 41 is at least 50 - 10 = 40, so the next page loads.
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				val visibleItemCount = layoutManager.childCount
				val totalItemCount = layoutManager.itemCount
				val firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
				if (!isLoading && !isLastPage) {
					if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10 && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
						loadMoreItems()
					}
				}
			}
		}

	/**
	 * isLoading is set before the page number is raised so that scroll events arriving during the
	 * request are ignored.
	 */
	private fun loadMoreItems() {
		isLoading = true
		currentPage++
		when (currentTabSection) {
			DirectoryTabSection.PEOPLES -> fetchMemberDirectory()
			DirectoryTabSection.COMPANIES -> fetchCompanyDirectory()
		}
	}

	private fun fetchMemberDirectory() {
		// The progress bar stays visible until updateResultCount hides it in either callback.
		findViewById<ProgressBar>(R.id.searchResultProgressView).visibility = View.VISIBLE

		ApiController.getInstance().getMemberDirectory(name, cityId, centreId, isAscOrder, currentPage, object : ApiCallback<FacilityResponse<DirectorySearchProfile>> {
			override fun success(response: FacilityResponse<DirectorySearchProfile>?) {
				val searchResultsCount = response?.totalItemCount ?: 0

				updateResultCount(searchResultsCount)

				// Paging fields and isLoading are updated only when the response carries an item
				// list.
				response?.items?.let { results ->
					val searchResultsItems: MutableList<DirectorySearchItem> = mutableListOf()
					results.forEach {
						val city: City? = it.centre?.cityId?.let { it1 -> citiesHashMap.get(it1) }
						searchResultsItems.add(DirectorySearchItem(it, city))
					}
					// A first page clears the list and scrolls to the top; later pages are
					// appended.
					if (response.isFirstPage) {
						findViewById<RecyclerView>(R.id.resultRecyclerView).scrollToPosition(0)
						resultAdapter.clearDatas()
						resultAdapter.addDatas(searchResultsItems)
					} else {
						resultAdapter.addDatas(searchResultsItems)
					}

					isLoading = false
					// The page number in the response replaces the local counter, so the next
					// loadMoreItems continues from the server's page.
					currentPage = response.pageNumber
					isLastPage = response.isLastPage
				}
			}

			override fun failure(apiError: ApiError?) {
				isLoading = false

				updateResultCount(0)

				// A failure on the first page empties the list so that stale results from an
				// earlier query are not shown under a zero count.
				if (currentPage == 1) {
					resultAdapter.clearDatas()
				}

				val title = getString(R.string.error)
				val res = apiError?.getErrorMessage(this@DirectoryActivity) ?: getString(R.string.api_generic_error)
				showPrompt(title, res)
			}
		})
	}

	private fun fetchCompanyDirectory() {
		findViewById<ProgressBar>(R.id.searchResultProgressView).visibility = View.VISIBLE

		ApiController.getInstance().getCompanyDirectory(name, industryId, cityId, centreId, isAscOrder, currentPage, object : ApiCallback<FacilityResponse<DirectorySearchClient>> {
			override fun success(response: FacilityResponse<DirectorySearchClient>?) {
				val searchResultsCount = response?.totalItemCount ?: 0
				updateResultCount(searchResultsCount)

				response?.items?.let {  results ->
					val searchResultsItems: MutableList<DirectorySearchItem> = mutableListOf()
					// Uses the city map shared through UserController, which fetchAvailableCities
					// fills with this screen's map.
					val citiesHashMap = UserController.getInstance().citiesHashMap
					results.forEach {
						var city: City? = it.centre?.cityId?.let { it1 -> citiesHashMap.get(it1) }
						searchResultsItems.add(DirectorySearchItem(it,city))
					}
					if (response.isFirstPage) {
						findViewById<RecyclerView>(R.id.resultRecyclerView).scrollToPosition(0)
						resultAdapter.clearDatas()
						resultAdapter.addDatas(searchResultsItems)
					} else {
						resultAdapter.addDatas(searchResultsItems)
					}

					isLoading = false
					currentPage = response.pageNumber
					isLastPage = response.isLastPage
				}
			}

			override fun failure(apiError: ApiError?) {
				isLoading = false
				updateResultCount(0)
				if (currentPage == 1) {
					resultAdapter.clearDatas()
				}

				val title = getString(R.string.error)
				val res = apiError?.getErrorMessage(this@DirectoryActivity) ?: getString(R.string.api_generic_error)
				showPrompt(title, res)
			}
		})
	}

	/**
	 * Hides the progress bar and shows the count; the plural form is chosen from numOfResults (for
	 * example 1 against any other number), and the shown number is formatted by NumberUtils.
	 */
	private fun updateResultCount(numOfResults: Int) {
		findViewById<ProgressBar>(R.id.searchResultProgressView).visibility = View.GONE
		findViewById<BoldTextView>(R.id.searchResultTextView).visibility = View.VISIBLE
		findViewById<BoldTextView>(R.id.searchResultTextView).text = resources.getQuantityString(R.plurals.directory_results_found, numOfResults, NumberUtils.formatNumberWithDivider(numOfResults))
	}

	/**
	 * Runs when the debounce delay ends; analytics records only non-empty text, but the search
	 * runs even for empty text, which drops the name filter.
	 */
	private fun performSearch(searchText: String) {
		when (currentTabSection) {
			DirectoryTabSection.PEOPLES -> {
				if (searchText.isNotEmpty()) {
					Mixpanel.getInstance().clickDirectorySearch(DirectoryType.Members, searchText)
				}
				performMemberSearch(searchText, cityId, centreId, isAscOrder)
			}
			DirectoryTabSection.COMPANIES -> {
				if (searchText.isNotEmpty()) {
					Mixpanel.getInstance().clickDirectorySearch(DirectoryType.Companies, searchText)
				}
				performClientSearch(searchText, industryId, cityId, centreId, isAscOrder)
			}
		}
	}

	/**
	 * Reads the name from the search field so that a filter change keeps the typed query.
	 */
	private fun performMemberSearch(cityId: Int, centreId: Int, isAsc: Boolean) {
		val name = findViewById<EditText>(R.id.directorySearchEditText).text.toString()
		performMemberSearch(name, cityId, centreId, isAsc)
	}

	/**
	 * Resets paging to page 1, marks loading, stores every parameter in the fields the fetch
	 * reads, and turns a null name into an empty one.
	 */
	private fun performMemberSearch(name: String?, cityId: Int, centreId: Int, isAsc: Boolean) {
		isLoading = true
		currentPage = 1
		directoryType = DirectorySearchItem.DirectoryType.MEMBERS
		currentTabSection = DirectoryTabSection.PEOPLES
		this.name = name ?: ""
		this.cityId = cityId
		this.centreId = centreId
		isAscOrder = isAsc
		fetchMemberDirectory()
	}

	/**
	 * Company counterpart of the member overload: the name comes from the search field.
	 */
	private fun performClientSearch(industryId: Int, cityId: Int, centreId: Int, isAsc: Boolean) {
		val name = findViewById<EditText>(R.id.directorySearchEditText).text.toString()
		return performClientSearch(name, industryId, cityId, centreId, isAsc)
	}

	/**
	 * Same reset as the member search, plus the industry filter, ending in a company fetch.
	 */
	private fun performClientSearch(name: String?, industryId: Int, cityId: Int, centreId: Int, isAsc: Boolean) {
		isLoading = true
		currentPage = 1
		directoryType = DirectorySearchItem.DirectoryType.COMPANIES
		currentTabSection = DirectoryTabSection.COMPANIES
		this.name = name ?: ""
		this.industryId = industryId
		this.cityId = cityId
		this.centreId = centreId
		isAscOrder = isAsc
		fetchCompanyDirectory()
	}

	private fun fetchAvailableCities() {
		// Only a non-empty city list rebuilds the map and, on the people section, runs the first
		// member search with no city or centre filter.
		citiesSubscription = cityViewModel.getCities().subscribe { cities ->
			cities.cities?.let { allCities ->
				if (allCities.isNotEmpty()) {
					// The map is emptied before refilling, so cities missing from the new list do
					// not keep stale entries.
					citiesHashMap.clear()
					allCities.forEach {
						citiesHashMap[it.cityId] = it
					}
					// Shares this screen's map with UserController, which the company fetch reads.
					UserController.getInstance().citiesHashMap = citiesHashMap

					if (currentTabSection == DirectoryTabSection.PEOPLES) {
						// Starts the first member search with no name, city or centre filter,
						// keeping the current sort order.
						performMemberSearch(null, 0, 0, isAscOrder)
					}
				}
			}
		}
	}

	/**
	 * index matches the tab position in the inflated tab layout.
	 */
	enum class DirectoryTabSection(val index: Int, val sectionName: String) {
		PEOPLES(0, "Peoples"),
		COMPANIES(1, "Companies")
	}

	/**
	 * Takes a View so that it can serve as a click handler; clearing the text fires the watcher,
	 * which hides the clear button and schedules an empty search.
	 */
	fun clearSearchField(v: View) {
		findViewById<EditText>(R.id.directorySearchEditText).text.clear()
	}

	/**
	 * Records a profile view by item type, then opens the details screen with the item and its
	 * name as extras.
	 */
	override fun onDetailsClick(directorySearchItem: DirectorySearchItem) {
		val name = directorySearchItem.name
		when (directorySearchItem.directoryItemType) {
			DirectorySearchItem.DirectoryType.MEMBERS -> {
				Mixpanel.getInstance().viewDirectoryMemberProfile(name, false)
			}
			DirectorySearchItem.DirectoryType.COMPANIES -> {
				Mixpanel.getInstance().viewDirectoryCompanyProfile(name)
			}
		}
		val intent = Intent(this, MemberDirectoryDetailsActivity::class.java)
		intent.putExtra("EXTRA_DIRECTORY_ITEM_SEARCH_NAME", name)
		intent.putExtra("EXTRA_DIRECTORY_ITEM", directorySearchItem)
		startActivity(intent)
	}

	/**
	 * Admins get a button that leads to privacy settings plus a cancel button; other users get
	 * only an OK button, with a null negative title.
	 */
	fun showAlertMessage(isAdminUser: Boolean) {
		val dialogTitle = getString(R.string.directory_company_privacy_error_title)
		val dialogMessage: String
		val positiveTitle: String
		val negativeTitle: String?

		if (isAdminUser) {
			dialogMessage = getString(R.string.directory_company_privacy_error_admin_message)
			positiveTitle = getString(R.string.directory_go_to_company_privacy_settings)
			negativeTitle = getString(R.string.button_cancel)
		} else {
			dialogMessage = getString(R.string.directory_company_privacy_error_non_admin_message)
			positiveTitle = getString(R.string.button_ok)

			negativeTitle = null
		}

		showPrivacySettingsDialog(isAdminUser, dialogTitle, dialogMessage, positiveTitle, negativeTitle)

	}

	private fun showPrivacySettingsDialog(isAdminUser: Boolean, title: String, message: String, positiveTitle: String, negativeTitle: String?) {
		val dialogView = GenericDialogView(this, title, message)

		// The dialog is built with a null positive listener and shown first, because its buttons
		// exist only after show().
		val dialog = MaterialAlertDialogBuilder(this)
			.setPositiveButton(positiveTitle, null)
			.setNegativeButton(negativeTitle, null)
		.setView(dialogView)
		.show()

		// Replaces the positive click handling: the dialog always closes, and only admins go on to
		// privacy settings for a result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
			dialog.dismiss()
			if (isAdminUser) {
				startActivityForResult(Intent(this, PrivacySettingsActivity::class.java), MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST)
			}
		}
	}

	private var genericDialog: GenericDialog = GenericDialog()

	/**
	 * Builds a new GenericDialog on each call, with its title taken from the error string resource
	 * and the message from the argument.
	 */
	fun showErrorMessage(title: String?, message: String) {
		val bundle = Bundle()
		bundle.putString("title", getString(R.string.error))
		bundle.putString("message", message)
		genericDialog = GenericDialog()
		genericDialog.arguments = bundle
		if (!genericDialog.isShowing) {
			val fm: FragmentManager = supportFragmentManager
			genericDialog.show(fm, javaClass.name)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A successful return from privacy settings marks companies as public and selects tab 1,
		// which now passes the gate and loads companies.
		if (requestCode == MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST && resultCode == RESULT_OK) {
			this.isCompanyPrivacyPublic = true
			// Tab layouts are searched for again from the content root before tab 1 is selected.
			tabLayouts = AppUtils.findViewsWithType(findViewById<LinearLayout>(R.id.content).rootView, TabLayout::class.java)
			tabLayouts?.let {
				for (tabLayout in it) {
					tabLayout.getTabAt(1)?.select()
				}
			}
		}
	}

	override fun onDestroy() {
		// Stops the city subscription so that no later emission runs a search on this destroyed
		// screen.
		citiesSubscription?.dispose()
		// Clears the shared filter controller, so the next directory screen starts without the
		// filters chosen here.
		DirectoryFilterController.getInstance().reset()
		super.onDestroy()
	}
}
