/*
 * Shows a paged, scrollable list of one client's employee profiles. On creation it reads a profile
 * count and client id from the launching intent, sets up the list and subscribes to the city list;
 * the first search starts only once a non-empty city list arrives, so each profile can be matched
 * to its city by id. Pages are requested through ApiController: a first-page response replaces the
 * adapter's contents and later pages are appended, while the scroll listener asks for the next
 * page as the user nears the end. The shared fields isLoading, isLastPage and currentPage keep a
 * second request from starting while one is pending and stop paging at the last page.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchItem.DirectoryType
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.db.City
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.fragments.adapters.DirectoryItemAdapter
import com.rentetia.tec.ui.fragments.adapters.DirectoryItemAdapter.DirectoryItemAdapterListener
import com.rentetia.tec.viewmodel.CityViewModel
import io.reactivex.disposables.Disposable
import java.util.TreeMap

class EmployeeDirectoryActivity : BaseActivity(), DirectoryItemAdapterListener {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var isLoading = false
    private var isLastPage = false
    private var numOfProfile = 0
    private var clientId: String? = null
    private lateinit var resultAdapter: DirectoryItemAdapter
    private var directoryType = DirectoryType.MEMBERS
    private var name = ""
    /**
     * Used only by the scroll check below: paging starts only once the list holds at least this
     * many items, and it is not sent with the request.
     */
    private val PAGE_SIZE = 50
    /**
     * One-based page counter: loadMoreItems raises it before a request, a failure steps it back,
     * and a success replaces it with the page number the server returned.
     */
    private var currentPage = 1
    private var isAscOrder = true
    private var cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
    /**
     * Keyed by city id; rebuilt from each city emission and looked up for every profile in a
     * response.
     */
    private var citiesHashMap = TreeMap<Int, City>()
    private var citiesSubscription: Disposable? = null

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Load the next page once the list is scrolled close to its end
            if (!isLoading && !isLastPage) {
                // Example: with 50 items loaded, 6 visible and the first visible at position 35, 6
                // + 35 = 41 >= 40, so the next page loads. A first position of -1 (no visible
                // item) is rejected, and a list shorter than PAGE_SIZE never pages.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= PAGE_SIZE) {
                    loadMoreItems()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)
        findViewById<FrameLayout>(R.id.toolBarInputField).visibility = View.GONE
        findViewById<BoldTextView>(R.id.searchResultTextView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.contentNotesLayout).visibility = View.VISIBLE
        findViewById<ExtendedFloatingActionButton>(R.id.fabFilter).visibility = View.GONE

        numOfProfile = intent?.extras?.getInt(EXTRA_DIRECTORY_ITEM_NUM_OF_PROFILE) ?: 0
        clientId = intent?.extras?.getString(EXTRA_DIRECTORY_ITEM_CLIENT_ID)
        val directoryTitle = resources.getQuantityString(R.plurals.directory_num_of_employee, numOfProfile, numOfProfile)
        initToolbar(findViewById<MaterialToolbar>(R.id.toolbar), directoryTitle)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager = layoutManager
        resultAdapter = DirectoryItemAdapter(this)
        findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter
        findViewById<RecyclerView>(R.id.resultRecyclerView).addOnScrollListener(recyclerViewOnScrollListener)

        fetchAvailableCities()
    }

    /**
     * isLoading is set before the request so further scroll events cannot start a duplicate; the
     * page is raised first so the failure handler can step it back.
     */
    private fun loadMoreItems() {
        isLoading = true
        currentPage++
        fetchMemberDirectory()
    }

    private fun fetchMemberDirectory() {
        ApiController.getInstance().getMemberDirectoryByClientId(name, clientId, isAscOrder, currentPage,
                object : ApiCallback<FacilityResponse<DirectorySearchProfile>> {
                    override fun success(response: FacilityResponse<DirectorySearchProfile>?) {
                        response?.items?.let {
                            val resultList = ArrayList<DirectorySearchItem>()
                            for (memberProfile in it) {
                                // A profile whose centre or city id is null, or whose id is not in
                                // citiesHashMap, gets a null centre.
                                val centre = memberProfile.centre?.cityId?.let { cityId -> citiesHashMap[cityId] }
                                resultList.add(DirectorySearchItem(memberProfile, centre))
                            }

                            // A first-page response belongs to a new search, so the list jumps to
                            // the top and the old results are dropped instead of appended.
                            if (response.isFirstPage) {
                                findViewById<RecyclerView>(R.id.resultRecyclerView).scrollToPosition(0)
                                resultAdapter.clearDatas()
                                resultAdapter.addDatas(resultList)
                            } else {
                                resultAdapter.addDatas(resultList)
                            }
                            isLoading = false
                            // Adopting the server's page number makes the next loadMoreItems
                            // continue from the page actually returned.
                            currentPage = response.pageNumber
                            isLastPage = response.isLastPage
                        }
                    }

                    override fun failure(apiError: ApiError?) {
                        isLoading = false
                        // Undoes the increment from loadMoreItems so the next scroll retries the
                        // same page; page 1 is never lowered.
                        if (currentPage > 1) currentPage--
                        showPrompt(getString(R.string.error), apiError?.getErrorMessage(this@EmployeeDirectoryActivity)
                                ?: getString(R.string.api_generic_error))
                    }
                })
    }


    /**
     * Stores the name and order so later pages repeat the same query; a null name is kept as an
     * empty string.
     */
    private fun performMemberSearch(name: String?, isAscOrder: Boolean) {
        isLoading = true
        currentPage = 1
        directoryType = DirectoryType.MEMBERS
        this.name = name ?: ""
        this.isAscOrder = isAscOrder
        fetchMemberDirectory()
    }

    private fun fetchAvailableCities() {
        // Each emission with a non-empty city list rebuilds the map, shares it with UserController
        // and restarts the search from page 1; a null or empty list is ignored, so no search runs
        // before cities arrive.
        citiesSubscription = cityViewModel.getCities().subscribe {
            if (!it.cities.isNullOrEmpty()) {
                citiesHashMap.clear()
                for (city in it.cities) {
                    citiesHashMap[city.cityId] = city
                }
                UserController.getInstance().citiesHashMap = citiesHashMap
                performMemberSearch(null, isAscOrder)
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops city emissions from starting new searches once the activity is being
        // destroyed.
        citiesSubscription?.dispose()
        super.onDestroy()
    }

    override fun onDetailsClick(profile: DirectorySearchItem) {
        Mixpanel.getInstance().viewDirectoryMemberProfile(profile.name, true)
        Intent(this, MemberDirectoryDetailsActivity::class.java).also {
            // The current search name travels with the tapped item to the details screen.
            it.putExtra("EXTRA_DIRECTORY_ITEM_SEARCH_NAME", name)
            it.putExtra("EXTRA_DIRECTORY_ITEM", profile)
            startActivity(it)
        }
    }

    companion object {
        const val EXTRA_DIRECTORY_ITEM_NUM_OF_PROFILE = "EXTRA_DIRECTORY_ITEM_NUM_OF_PROFILE"
        const val EXTRA_DIRECTORY_ITEM_CLIENT_ID = "EXTRA_DIRECTORY_ITEM_CLIENT_ID"
    }
}
