/*
 * Shows a paged, pull-to-refresh list of VIP benefit entries fetched from Contentful and narrowed
 * to the signed-in user's city and country. onCreate resolves the user's City and Country from the
 * local database. initRecyclerView then wires the adapter, footer, refresh and scroll listeners
 * and starts the first fetch. Each fetch runs a Contentful query on a background thread for the
 * page given by currentPage, filters the results again with isLocated and passes them to
 * updateContentModules, which changes the adapter on the UI thread. Scrolling near the end
 * advances currentPage, a refresh resets it to 0, and isLoading and isLastPage decide whether
 * another page may be requested.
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
import com.contentful.java.cda.CDAResource
import com.contentful.java.cda.QueryOperation
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ContentfulLoader
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.model.LiteUserProfile
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.ui.fragments.adapters.ContentModuleItemAdapter

class VipBenefitActivity : BaseActivity(), ContentModuleItemAdapter.ContentModuleItemAdapterListener {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var contentModuleRecyclerView: RecyclerView
    private lateinit var emptyTextView: TextView
    private lateinit var emptyPlaceholderImageView: ImageView
    private lateinit var filterButton: ExtendedFloatingActionButton

    private lateinit var memberBenefitContentModuleItemAdapter: ContentModuleItemAdapter
    /**
     * Entries per Contentful page; the query skips currentPage * PAGE_SIZE entries, so page 3
     * skips 60 and takes the next 20.
     */
    private val PAGE_SIZE = 20

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    private var currentPage: Int = 0
    /**
     * When non-null and different from the localized "show all" label, the fetch also matches this
     * value against the entry's tag field.
     */
    private var category: String? = null

    private var userCity: City? = null
    private var userCountry: Country? = null

    /**
     * Collects every non-empty tag seen across fetched pages; the set collapses repeats.
     */
    private val categoryHashSet = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_request)

        val memberBenefitsToolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        val vipBenefitText = resources.getString(R.string.home_vip_benefits)
        initToolbar(memberBenefitsToolbar, vipBenefitText)

        setSupportActionBar(findViewById(R.id.info_toolbar))

        refreshLayout = findViewById(R.id.serviceRequestRefreshLayout)
        contentModuleRecyclerView = findViewById(R.id.serviceRequestRecyclerView)

        emptyTextView = findViewById(R.id.empty_text_view)
        emptyPlaceholderImageView = findViewById(R.id.empty_placeholder)
        filterButton = findViewById(com.tec.tec.R.id.fabFilter)

        // With no profile the city id falls back to 0, and a null city makes the country lookup
        // also use id 0.
        val clientProfile: LiteUserProfile? = UserController.getInstance().clientProfile
        val clientCityId = clientProfile?.cityId ?:0
        userCity =
            TecDatabase.getInstance().getCityByCityId(clientCityId)
        val country: Country? = TecDatabase.getInstance().getCountryByCountryId(
            userCity?.countryId ?: 0
        )
        userCountry=country

        initRecyclerView()
        filterButton.visibility = View.GONE

    }

    private fun initRecyclerView() {
        // Resetting to page 0 makes updateContentModules replace the list instead of appending to
        // it.
        refreshLayout.setOnRefreshListener {
            currentPage = 0
            refreshLayout.isRefreshing = true
            fetchMemberBenefitContentModule()
        }

        contentModuleRecyclerView.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(this)
        contentModuleRecyclerView.layoutManager = layoutManager

        memberBenefitContentModuleItemAdapter = ContentModuleItemAdapter(this)

        // The adapter holds this footer, which is why an item count of 1 is treated as an empty
        // list further down.
        val footerView: View = layoutInflater.inflate(R.layout.list_item_footer, null, true)
        memberBenefitContentModuleItemAdapter.setFooterView(footerView);

        contentModuleRecyclerView.adapter = memberBenefitContentModuleItemAdapter
        contentModuleRecyclerView.addOnScrollListener(recyclerViewOnScrollListener)
        fetchMemberBenefitContentModule()

    }

    private fun fetchMemberBenefitContentModule() {

        // The progress indicator is shown only for the first page, not for appended pages.
        if (currentPage == 0) {
            showProgress(true)
        }

        val contentModuleItems: ArrayList<ContentModuleItem> = ArrayList<ContentModuleItem>()

        // Names are read before the worker starts; an unknown city or country becomes an empty
        // name, so only entries tagged "All" can match that part of the query.
        val userCityName = userCity?.name ?: ""
        val userCountryName = userCountry?.name ?: ""

        // The blocking Contentful call runs on a separate thread, so every UI change below goes
        // through runOnUiThread.
        val contentThread = Thread(Runnable {
            try {
                val result: List<CDAResource>

                val client = ContentfulLoader.getInstance().client

                // Both branches build the same query, newest update first, paged by skip and
                // limit; only this branch adds the tag match.
                if (category != null && category != resources.getString(R.string.event_show_all)) {
                    result = client
                        .fetch(CDAEntry::class.java)
                        .withContentType("vipBenefit")
                        .where("fields.tag", QueryOperation.Matches, category)
                        .where("fields.city", QueryOperation.HasOneOf, *arrayOf<String?>(userCityName,"All"))
                        .where("fields.country", QueryOperation.HasOneOf, *arrayOf<String?>(userCountryName,"All"))
                        .reverseOrderBy("sys.updatedAt")
                        .skip(currentPage * PAGE_SIZE)
                        .limit(PAGE_SIZE)
                        .all()
                        .items()
                } else {
                    result = client
                        .fetch(CDAEntry::class.java)
                        .withContentType("vipBenefit")
                        .where("fields.city", QueryOperation.HasOneOf, *arrayOf<String?>(userCityName,"All"))
                        .where("fields.country", QueryOperation.HasOneOf, *arrayOf<String?>(userCountryName,"All"))
                        .reverseOrderBy("sys.updatedAt")
                        .skip(currentPage * PAGE_SIZE)
                        .limit(PAGE_SIZE)
                        .all()
                        .items()
                }

                // A short page marks the end: 20 results leave paging open, 13 results close it,
                // so scrolling stops requesting more.
                isLastPage = result.size < PAGE_SIZE


                for (contentEntry in result) {

                    if (contentEntry is CDAEntry) {
                        // This local shadows the category field; it holds the entry's tag.
                        val category = contentEntry.getField<Any>("tag") as String?

                        if (!category.isNullOrEmpty()) {
                            categoryHashSet.add(category)
                        }

                        val contentModuleItem = ContentModuleItem("vipBenefit", contentEntry)

                        val contentCity: String = contentModuleItem.contentModuleCity?:""
                        val contentCountry: String = contentModuleItem.contentModuleCountry?:""

                        // The server accepted the entry if either its city or its country matched;
                        // this client-side check applies the stricter rule in isLocated.
                        if(isLocated(contentCity,contentCountry)) {
                            contentModuleItems.add(contentModuleItem)
                        }

                    }


                }
                showProgress(false)
                isLoading = false
                updateContentModules(contentModuleItems)


            } catch (exception: java.lang.Exception) {
                // On failure an empty list is posted, which clears the list on page 0 but keeps
                // earlier pages when appending.
                exception.printStackTrace()
                showProgress(false)
                updateContentModules(ArrayList<ContentModuleItem>())
                isLoading = false

                runOnUiThread { refreshLayout.isRefreshing = false }
                // The error prompt is shown only when the exception carries a cause.
                if (exception.cause != null) {
                    val title = resources.getString(R.string.error)
                    val message =
                        resources.getString(R.string.connection_error)
                    showPrompt(title, message)
                }
            } finally {
                // Runs after success and failure alike, so the progress indicator and the refresh
                // spinner always stop and paging is unblocked.
                showProgress(false)
                isLoading = false
                runOnUiThread { refreshLayout.isRefreshing = false }
            }
        })
        contentThread.start()
    }

    /**
     * With user city Paris and country France: ("Paris", anything) passes, ("All", "France")
     * passes, ("Lyon", "France") fails, and any city with country "All" passes.
     */
    private fun isLocated(city: String, country: String): Boolean {
        val userCityName = userCity?.name ?: ""
        val userCountryName = userCountry?.name ?: ""
        return (city == userCityName) ||
                (city == "All" && country == userCountryName) ||
                country == "All"
    }

    /**
     * A non-empty page 0 scrolls to the top and replaces the data, later pages are appended, and
     * an empty later page leaves the list unchanged.
     */
    private fun updateContentModules(contentModuleItems: ArrayList<ContentModuleItem>) {

        runOnUiThread {
            if (contentModuleItems.size > 0) {
                if (currentPage == 0) {
                    contentModuleRecyclerView.scrollToPosition(0)
                    memberBenefitContentModuleItemAdapter.setDatas(contentModuleItems)
                } else {
                    memberBenefitContentModuleItemAdapter.addDatas(contentModuleItems)
                }
            } else {

                if (currentPage == 0) {
                    contentModuleRecyclerView.scrollToPosition(0)
                    memberBenefitContentModuleItemAdapter.setDatas(ArrayList<ContentModuleItem>())
                }
            }

            // The placeholder shows when only the footer is left in the adapter.
            emptyPlaceholderImageView.visibility = if (memberBenefitContentModuleItemAdapter.itemCount > 1) View.GONE else View.VISIBLE
        }


    }

    private var recyclerViewOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // Loading starts ten items before the end; with 40 items, the first visible at 25
                // and 6 visible, 31 >= 30 triggers the next page.
                if (!isLoading && !isLastPage) {
                    //load more items - before reaching last
                    if (visibleItemCount + firstVisibleItemPosition >=
                        (totalItemCount - 10)
                        && firstVisibleItemPosition >= 0) {
                        loadMoreItems()
                    }
                }
            }
        }

    /**
     * isLoading is set before the fetch starts so that further scroll events don't request the
     * same page twice; it is cleared again when the worker finishes.
     */
    private fun loadMoreItems() {
        isLoading = true
        currentPage++
        fetchMemberBenefitContentModule()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Logs the click to Mixpanel, then opens the details screen with the chosen item passed as an
     * intent extra.
     */
    override fun onDetailsClick(contentModuleItem: ContentModuleItem) {
        Mixpanel.getInstance().clickVipBenefitsContent(contentModuleItem)

        val intent = Intent(this, ContentModuleDetailsActivity::class.java)
        intent.putExtra(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS, contentModuleItem)
        startActivity(intent)
    }
}
