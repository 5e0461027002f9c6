/*
 * Shows a paged list of "faq" entries fetched from Contentful, with pull-to-refresh,
 * scroll-triggered paging and a category and city filter dialog. onCreate looks up the user's city
 * and country in the local database, then sets up the list, which starts the first fetch. Each
 * fetch runs on a background thread and requests one page of entries, newest first, limited to the
 * chosen tag when there is one, then posts the results to the adapter on the UI thread.
 * currentPage, isLoading and isLastPage are shared by the scroll listener, the refresh and filter
 * handlers and the fetch thread. Resetting currentPage to 0 before a fetch makes its results
 * replace the list, while any higher page appends. Tags seen in fetched entries build up the set
 * offered as filter choices.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.contentful.java.cda.CDAEntry
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ContentfulLoader
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.ui.customviews.MemberBenefitsFilterView
import com.rentetia.tec.ui.fragments.adapters.ContentModuleItemAdapter

class ContentfulModuleActivity : BaseActivity(), ContentModuleItemAdapter.ContentModuleItemAdapterListener {
    private lateinit var contentModuleRecyclerView: RecyclerView
    private lateinit var emptyTextView: TextView
    private lateinit var emptyPlaceholderImageView: ImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var memberBenefitContentModuleItemAdapter: ContentModuleItemAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * loadMoreItems sets isLoading and the fetch thread clears it; while isLoading or isLastPage
     * is true, the scroll listener requests no further page.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * Zero-based page index; a fetch skips currentPage * PAGE_SIZE entries, so page 2 asks for
     * entries 40 to 59.
     */
    private var currentPage = 0
    private val PAGE_SIZE = 20
    private var userCountry: Country? = null
    var userCity: City? = null

    var category: String? = null
    /**
     * Tags collected from every fetched entry; the set is never cleared and is passed to the
     * filter dialog as its category choices.
     */
    private var categoryHashSet = hashSetOf<String>()

    private lateinit var filterButton: ExtendedFloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_request)

        //init toolbar
        initToolbar(
            findViewById(R.id.info_toolbar),
            resources.getString(R.string.home_member_benefits)
        )
        setSupportActionBar(findViewById(R.id.info_toolbar))

        //init view
        refreshLayout = findViewById(R.id.serviceRequestRefreshLayout)
        contentModuleRecyclerView = findViewById(R.id.serviceRequestRecyclerView)
        emptyTextView = findViewById(R.id.empty_text_view)
        emptyPlaceholderImageView = findViewById(R.id.empty_placeholder)
        filterButton = findViewById(com.tec.tec.R.id.fabFilter)

        val tecDatabase = TecDatabase.getInstance()
        val user = UserController.getInstance().clientProfile

        // With no profile the lookup uses city id 0, and with no city the country lookup uses id
        // 0.
        userCity = tecDatabase.getCityByCityId(
            user?.cityId ?: 0
        )

        userCountry = tecDatabase.getCountryByCountryId(
            userCity?.countryId ?: 0
        )

        initRecyclerView()
        initFilter()
    }

    private fun initRecyclerView() {
        // Resetting the page to 0 makes updateContentModules replace the list instead of appending
        // to it.
        refreshLayout.setOnRefreshListener {
            currentPage = 0
            refreshLayout.isRefreshing = true
            fetchMemberBenefitContentModule()
        }

        contentModuleRecyclerView.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(this)
        contentModuleRecyclerView.layoutManager = layoutManager

        memberBenefitContentModuleItemAdapter = ContentModuleItemAdapter(this)
        val footerView = layoutInflater.inflate(R.layout.list_item_footer, null, true)

        memberBenefitContentModuleItemAdapter.setFooterView(footerView)
        contentModuleRecyclerView.adapter = memberBenefitContentModuleItemAdapter
        contentModuleRecyclerView.addOnScrollListener(recyclerViewOnScrollListener)

        fetchMemberBenefitContentModule()
    }

    private fun fetchMemberBenefitContentModule() {

        // Only the first page shows the progress indicator; later pages load without it.
        if (currentPage == 0) showProgress(true)
        val dataList = arrayListOf<ContentModuleItem>()

        val cityName = userCity?.name ?: ""
        val countryName = userCountry?.name ?: ""

        // The network request runs off the UI thread, and each view change is posted back with
        // runOnUiThread.
        Thread {
            try {
                // A null category or the "show all" label fetches without a tag condition; any
                // other value adds a condition on fields.tag.
                val entriesList =
                    if (category != null && category != resources.getString(R.string.event_show_all))
                        ContentfulLoader.getInstance().client.fetch(CDAEntry::class.java)
                            .withContentType("faq")
                            .where("fields.tag", category ?: "")
                            .reverseOrderBy("sys.updatedAt")
                            .skip(currentPage * PAGE_SIZE)
                            .limit(PAGE_SIZE)
                            .all()
                    else
                        ContentfulLoader.getInstance().client.fetch(CDAEntry::class.java)
                            .withContentType("faq")
                            .reverseOrderBy("sys.updatedAt")
                            .skip(currentPage * PAGE_SIZE)
                            .limit(PAGE_SIZE)
                            .all()

                // A short page marks the end: 20 returned entries leave paging open, while 7 stop
                // it.
                isLastPage = entriesList.items().size < PAGE_SIZE

                for (item in entriesList.items()) {
                    if (item !is CDAEntry) continue
                    // Each entry's tag is read as a String and kept as a filter choice.
                    val category = item.getField("tag") as String
                    categoryHashSet.add(category)
                    dataList.add(ContentModuleItem("faq", item))
                }

                runOnUiThread { showProgress(false) }
                isLoading = false
                updateContentModules(dataList)
            } catch (e: Exception) {
                e.printStackTrace()
                //show no connection error
                runOnUiThread { showProgress(false) }
                // An empty list on failure leaves page 0 empty.
                updateContentModules(arrayListOf())
                isLoading = false
                runOnUiThread { refreshLayout.isRefreshing = false }

                // The error prompt appears only when the exception has a cause; otherwise the list
                // is simply emptied.
                if (e.cause != null) {
                    runOnUiThread {
                        showPrompt(
                            resources.getString(R.string.error),
                            resources.getString(R.string.connection_error)
                        )
                    }
                }
            } finally {
                // The finally block runs on both paths, so the refresh spinner is also cleared
                // after a successful fetch, which the try block leaves running.
                runOnUiThread { showProgress(false) }
                isLoading = false
                runOnUiThread { refreshLayout.isRefreshing = false }
            }
        }.start()
    }

    private fun isLocated(contentModuleCity: String, contentModuleCountry: String): Boolean {
        return contentModuleCity == (userCity?.name ?: "") || (contentModuleCity == "All" && contentModuleCountry == (userCountry?.name
            ?: "")) || contentModuleCountry == "All"
    }

    /**
     * Page 0 replaces the list, later pages append.
     */
    private fun updateContentModules(contentModules: ArrayList<ContentModuleItem>) {
        runOnUiThread {
            if (currentPage == 0) memberBenefitContentModuleItemAdapter.setDatas(contentModules)
            else memberBenefitContentModuleItemAdapter.addDatas(contentModules)
        }
    }

    private fun loadMoreItems() {
        // Setting the flag before the fetch keeps onScrolled from requesting another page while
        // this one is in flight.
        isLoading = true
        currentPage += 1
        fetchMemberBenefitContentModule()
    }

    private fun initFilter() {
        filterButton.visibility = View.VISIBLE
        filterButton.setOnClickListener {
            Mixpanel.getInstance().clickMemberBenefitFilter()
            val positive = resources.getString(R.string.button_apply)
            val negative = resources.getString(R.string.button_cancel)

            val context = this
            // The dialog starts from the current city id (0 when there is none) and the current
            // category, and offers the tags seen so far.
            val filterView = MemberBenefitsFilterView(context, userCity?.cityId ?: 0, category, categoryHashSet.toList())
            val dialog = MaterialAlertDialogBuilder(context)
                .setPositiveButton(positive) { di, _ ->
                    this.category = filterView.getCurrentCategory()
                    this.userCity = filterView.selectedCity
                    this.userCountry = TecDatabase.getInstance().getCountryByCountryId(this.userCity?.countryId ?: 0)
                    currentPage = 0
                    fetchMemberBenefitContentModule()
                    Mixpanel.getInstance().updateMemberBenefitFilter(category, userCity?.name ?: "")
                }
                .setNegativeButton(negative) { di, _ ->
                    Mixpanel.getInstance().updateMemberBenefitFilter(category, userCity?.name ?: "")

                }
                .setView(filterView)
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDetailsClick(contentModuleItem: ContentModuleItem) {
        Mixpanel.getInstance().clickMemberBenefitsContent(contentModuleItem)
        val intent = Intent(this, ContentModuleDetailsActivity::class.java)
        // The whole item is passed as an intent extra to the details screen.
        intent.putExtra(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS, contentModuleItem)
        startActivity(intent)
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            if ((isLoading || isLastPage)) {
                return
            }

            // start loading the next page ten items before the end of the list
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10 && firstVisibleItemPosition >= 0) {
                // For example, 8 visible children starting at position 22 of 40 items give 30,
                // which reaches 40 - 10, so the next page loads. The firstVisibleItemPosition >= 0
                // check skips the case where no item position is found (NO_POSITION is -1).
                loadMoreItems()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

    }

}
