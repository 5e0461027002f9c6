/*
 * Shows a paged, filterable list of member benefits fetched from Contentful for the user's city
 * and country. onCreate looks up the user's city and country in the local database, then sets up
 * the list, and that setup starts the first fetch. Scrolling near the end loads the next page,
 * while pull-to-refresh and the filter dialog restart at page zero. Each fetch runs on a new
 * background thread that queries memberBenefit entries, collects their tags for the filter, keeps
 * entries that pass isLocated and posts them to the adapter on the UI thread. The paging flags,
 * category and user location are read and written from both the UI thread and these fetch threads.
 */
package com.rentetia.tec.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.contentful.java.cda.CDAArray
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.QueryOperation
import com.google.android.material.appbar.MaterialToolbar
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

class MemberBenefitActivity : BaseActivity(),
    ContentModuleItemAdapter.ContentModuleItemAdapterListener {

    private lateinit var refreshLayout : SwipeRefreshLayout
    private lateinit var contentModuleRecyclerView : RecyclerView
    private lateinit var memberBenefitContentModuleItemAdapter : ContentModuleItemAdapter

    private lateinit var layoutManager : RecyclerView.LayoutManager

    private lateinit var emptyTextView : TextView
    private lateinit var emptyPlaceholderImageView : ImageView

    private lateinit var filterButton : ExtendedFloatingActionButton

    /**
     * Zero-based page index; the query skips currentPage * PAGE_SIZE entries, so page 2 skips 40.
     */
    private var currentPage : Int = 0
    private val PAGE_SIZE : Int = 20

    /**
     * isLoading is set by loadMoreItems and cleared when a fetch ends, and isLastPage is set when
     * a page comes back short; together they gate the scroll listener.
     */
    private var isLoading = false
    private var isLastPage = false

    /**
     * Tags seen across every page fetched so far; nothing removes entries, so the filter dialog
     * offers all tags loaded while this screen lives.
     */
    private val categoryHashSet = HashSet<String>()

    /**
     * A null value or the "show all" string means the query has no tag condition.
     */
    var category : String? = null

    var userCity : City? = null
    private var userCountry : Country? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_request)

        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        val toolbarText = resources.getString(R.string.home_member_benefits)
        initToolbar(toolbar, toolbarText)

        setSupportActionBar(findViewById(R.id.info_toolbar))

        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.serviceRequestRefreshLayout)
        contentModuleRecyclerView = findViewById(R.id.serviceRequestRecyclerView)

        emptyTextView = findViewById<TextView>(R.id.empty_text_view)
        emptyPlaceholderImageView = findViewById<ImageView>(R.id.empty_placeholder)

        filterButton = findViewById(com.tec.tec.R.id.fabFilter)

        // With no profile or no city, id 0 is used for both lookups, and later name reads fall
        // back to empty strings.
        val clientProfile = UserController.getInstance().clientProfile
        val cityId = clientProfile?.cityId ?: 0
        userCity = TecDatabase.getInstance().getCityByCityId(cityId)
        userCountry = TecDatabase.getInstance().getCountryByCountryId(userCity?.countryId ?: 0)

        initRecyclerView()

        initFilter()
    }

    private fun initRecyclerView() {
        // A refresh resets to page 0, so the result replaces the list instead of being appended.
        refreshLayout.setOnRefreshListener {
            currentPage = 0
            refreshLayout.isRefreshing = true
            fetchMemberBenefitContentModule()
        }

        contentModuleRecyclerView.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(this)
        contentModuleRecyclerView.layoutManager = layoutManager

        memberBenefitContentModuleItemAdapter = ContentModuleItemAdapter(this)

        // The footer is handed to the adapter; the empty check in updateContentModules hides the
        // placeholder only when the adapter reports more than one item.
        val view = layoutInflater.inflate(R.layout.list_item_footer, null, true)
        memberBenefitContentModuleItemAdapter.setFooterView(view)

        contentModuleRecyclerView.adapter = memberBenefitContentModuleItemAdapter

        contentModuleRecyclerView.addOnScrollListener(recyclerViewOnScrollListener)

        // Starts the first page as soon as the list is wired up.
        fetchMemberBenefitContentModule()
    }

    private fun fetchMemberBenefitContentModule() {

        // The progress indicator is shown only for the first page; later pages load without it.
        if(currentPage == 0) {
            showProgress(true)
        }

        // A fresh list is filled on the worker thread and then handed to the UI thread.
        val contentModuleItemList : ArrayList<ContentModuleItem> = ArrayList()

        // The names used in the query are taken before the thread starts, while isLocated reads
        // userCity and userCountry again when it runs.
        val cityName = userCity?.name ?: ""
        val countryName = userCountry?.name ?: ""

        val thread = Thread {

            try {

                val entryArray : CDAArray

                // No tag filter: entries whose city is the user's city or "All" and whose country
                // is the user's country or "All", newest update first, one page.
                if (category == null || category == resources.getString(R.string.event_show_all)) {
                    entryArray =
                        ContentfulLoader.getInstance().client.fetch(CDAEntry::class.java)
                            .withContentType("memberBenefit")
                            .where("fields.city", QueryOperation.HasOneOf, cityName, "All")
                            .where("fields.country", QueryOperation.HasOneOf, countryName, "All")
                            .reverseOrderBy("sys.updatedAt")
                            .skip(currentPage * PAGE_SIZE)
                            .limit(PAGE_SIZE)
                            .all()
                } else {
                    // Same query with an added condition that the tag field matches the selected
                    // category.
                    entryArray =
                        ContentfulLoader.getInstance().client.fetch(CDAEntry::class.java)
                            .withContentType("memberBenefit")
                            .where("fields.tag", QueryOperation.Matches, category)
                            .where("fields.city", QueryOperation.HasOneOf, cityName, "All")
                            .where("fields.country", QueryOperation.HasOneOf, countryName, "All")
                            .reverseOrderBy("sys.updatedAt")
                            .skip(currentPage * PAGE_SIZE)
                            .limit(PAGE_SIZE)
                            .all()
                }

                val entries = entryArray.items()

                //Check is last page or not
                if(entries.size < PAGE_SIZE) {
                    // With PAGE_SIZE 20, a page of 7 marks the end; a page of exactly 20 keeps
                    // paging open even if nothing follows, which costs one more empty fetch.
                    isLastPage = true
                } else {
                    isLastPage = false
                }

                for(resource in entries) {

                    if(resource is CDAEntry) {
                        // This local category is the entry's own tag, not the selected filter it
                        // shadows.
                        val category = resource.getField("tag") as String?
                        if (!category.isNullOrEmpty()) {
                            categoryHashSet.add(category)
                        }

                        val contentModuleItem = ContentModuleItem("memberBenefit", resource)

                        val city = contentModuleItem.contentModuleCity ?: ""
                        val country = contentModuleItem.contentModuleCountry ?: ""
                        // A second, client-side location check on top of the query conditions.
                        if(isLocated(city, country)) {
                            contentModuleItemList.add(contentModuleItem)
                        }
                    }
                }

                // updateContentModules reads currentPage when its UI runnable executes, deciding
                // between replace and append.
                showProgress(false)
                isLoading = false
                updateContentModules(contentModuleItemList)
            } catch(e : Exception) {
                e.printStackTrace()
                showProgress(false)
                // On failure the UI gets an empty list, which clears the screen only when on page
                // 0.
                updateContentModules(ArrayList())
                isLoading = false
                runOnUiThread { refreshLayout.isRefreshing = false }
                // The error prompt is shown only for exceptions that carry a cause.
                if (e.cause != null) {
                    val tittle = resources.getString(R.string.error)
                    val message = resources.getString(R.string.connection_error)
                    showPrompt(tittle, message)
                }
            } finally {
                // Runs after both paths, so the refresh spinner stops and loading is cleared in
                // every case.
                showProgress(false)
                isLoading = false
                runOnUiThread { refreshLayout.isRefreshing = false }
            }
        }

        thread.start()
    }

    /**
     * For a user in city A of country B: (A, any) passes, (All, B) passes, (C, All) passes, but
     * (All, D) fails.
     */
    private fun isLocated(city : String, country : String): Boolean {
        val userCityName = userCity?.name ?: ""
        val userCountryName = userCountry?.name ?: ""

        return city == userCityName || (city == "All" && country == userCountryName) || country == "All"
    }

    /**
     * Page 0 scrolls to the top and replaces the data; later pages append, and an empty later page
     * leaves the list as it is.
     */
    private fun updateContentModules(contentModuleItems : ArrayList<ContentModuleItem>) {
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
                    memberBenefitContentModuleItemAdapter
                        .setDatas(ArrayList())
                }
            }

            //Empty placeholder
            emptyPlaceholderImageView.visibility = if (memberBenefitContentModuleItemAdapter.itemCount > 1) View.GONE else View.VISIBLE
        }
    }

    private fun loadMoreItems() {
        // isLoading is set before the page moves on, so further scroll events don't start another
        // fetch for the same range.
        isLoading = true
        currentPage++
        fetchMemberBenefitContentModule()
    }

    private fun initFilter() {
        filterButton.visibility = View.VISIBLE
        filterButton.setOnClickListener {
            Mixpanel.getInstance().clickMemberBenefitFilter()

            val applyBtn = resources.getString(R.string.button_apply)
            val cancelBtn = resources.getString(R.string.button_cancel)
            // The filter view gets the current city id, category and every tag collected so far.
            val memberBenefitsFilterView = MemberBenefitsFilterView(this, userCity?.cityId ?: 0, category, categoryHashSet.toList())
            MaterialAlertDialogBuilder(this)
                    .setPositiveButton(applyBtn) { _, _ ->
                        category = memberBenefitsFilterView.getCurrentCategory()
                        // Apply swaps in the chosen city, looks its country up again and reloads
                        // from page 0.
                        userCity = memberBenefitsFilterView.selectedCity
                        userCountry = TecDatabase.getInstance().getCountryByCountryId(userCity?.countryId ?: 0)
                        currentPage = 0
                        fetchMemberBenefitContentModule()
                        Mixpanel.getInstance().updateMemberBenefitFilter(category, userCity?.name ?: "")
                    }
                    .setNegativeButton(cancelBtn, object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            Mixpanel.getInstance().updateMemberBenefitFilter(category, userCity?.name ?: "")
                        }
                    })
                    .setView(memberBenefitsFilterView)
                    .show()
            }
        }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Opens the details screen with the tapped item passed as an intent extra.
     */
    override fun onDetailsClick(contentModuleItem: ContentModuleItem) {
        Mixpanel.getInstance().clickMemberBenefitsContent(contentModuleItem)
        val intent = Intent(this, ContentModuleDetailsActivity::class.java)
        intent.putExtra(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS, contentModuleItem)
        startActivity(intent)
    }

    /**
     * Kept as a property so initRecyclerView can attach this one instance.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            if (!isLoading && !isLastPage) {
                // Loads more once the last visible position is within 10 of the end: with 20
                // items, first visible 8 and 3 visible, 11 >= 10 triggers a load.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10
                    && firstVisibleItemPosition >= 0) {
                    loadMoreItems()
                }
            }
        }
    }
}
