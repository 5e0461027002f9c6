/*
 * Shows a paged home feed of content modules fetched from Contentful, kept to entries that match
 * the signed-in user's city or country, under a header view and a search bar. onViewCreated looks
 * up the user's city and country in the local database, sets up the adapter with the header and
 * starts the first fetch. The scroll listener, pull-to-refresh and a city change seen in onResume
 * all call fetchHomeContentModule with a different currentPage. That method runs the query on a
 * background thread and posts results back through updateContentModules, which replaces the list
 * on page 0 and appends on later pages. Header, search and item clicks log Mixpanel events and
 * open the matching activities.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ContentfulLoader
import com.rentetia.tec.controllers.OnboardingController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.ui.activities.ContentModuleDetailsActivity
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.DiscourseActivity
import com.rentetia.tec.ui.activities.HelpDeskActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MemberBenefitActivity
import com.rentetia.tec.ui.activities.VipBenefitActivity
import com.rentetia.tec.ui.activities.WebBrowserActivity
import com.rentetia.tec.ui.customviews.CommunitySearchView
import com.rentetia.tec.ui.customviews.HomeHeaderView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.ContentModuleItemAdapter
import com.rentetia.tec.ui.listener.DirectoryItemListener
import com.rentetia.tec.utils.AppUtils

/**
 * Implements the search, item and header listener interfaces so those views report their clicks
 * straight back to this fragment.
 */
class HomeFragment : BaseFragment(), CommunitySearchView.CommunitySearchViewListener, ContentModuleItemAdapter.ContentModuleItemAdapterListener, HomeHeaderView.HomeHeaderViewListener {

    /**
     * Used as the query limit, as the skip multiplier per page and as the minimum adapter size
     * before scroll paging starts.
     */
    private val PAGE_SIZE = 20
    private lateinit var resultRecyclerView : RecyclerView
    private lateinit var emptyTextView: TextView
    private lateinit var emptyPlaceholderImageView: ImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var resultAdapter: ContentModuleItemAdapter
    private val genericDialog = GenericDialog()
    private lateinit var headerView: HomeHeaderView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var directoryItemListener: DirectoryItemListener? = null

    /**
     * Resolved from the client profile's cityId; isLocated compares entry names against these, and
     * onResume re-resolves them when the profile city changes.
     */
    private var userCity : City? = null
    private var userCountry : Country? = null

    /**
     * Paging state shared by the scroll listener on the UI thread and the fetch thread: isLoading
     * stops a second page request while one is running, and currentPage sets both the skip offset
     * and whether results replace or append.
     */
    private var isLoading : Boolean = false
    private var currentPage : Int = 0
    private var isLastPage : Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    fun newInstance(msg: String): HomeFragment {
        val fragment = HomeFragment()
        val args = Bundle()
        fragment.arguments = args
        return fragment
    }

    /**
     * The listener is stored as a field on the new instance, not in the arguments bundle.
     */
    fun newInstance(directoryItemListener: DirectoryItemListener): HomeFragment {
        val fragment = HomeFragment()
        fragment.directoryItemListener = directoryItemListener
        return fragment
    }

    /**
     * Binds the lateinit views that onViewCreated and the fetch callbacks use; reading them before
     * binding throws.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        refreshLayout = view.findViewById(R.id.result_recycler_view_refresh_layout)
        resultRecyclerView = view.findViewById(R.id.result_recycler_view)
        emptyTextView = view.findViewById(R.id.home_empty_text_view)
        emptyPlaceholderImageView = view.findViewById(R.id.home_empty_placeholder)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // SearchView
        val communitySearchView = requireView().findViewById<CommunitySearchView>(R.id.communitySearchView)
        communitySearchView.setListener(this)

        Log.d(this.javaClass.name, "getLocale(): ${ContentfulLoader.getInstance().locale}" )

        // User city
        userCity = TecDatabase.getInstance().getCityByCityId(UserController.getInstance().clientProfile?.cityId ?: 0)
        userCountry = TecDatabase.getInstance().getCountryByCountryId(userCity?.countryId ?: 0)

        // Header view
        headerView = HomeHeaderView(activity as Context, this)
        // Recycler view
        resultRecyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        resultRecyclerView.layoutManager = layoutManager

        // Adapter
        resultAdapter = ContentModuleItemAdapter(this)
        // The header is part of the adapter's content, which is why the placeholder check further
        // down uses more than 1 item rather than more than 0.
        resultAdapter.setHeaderView(headerView)
        resultRecyclerView.adapter = resultAdapter
        resultRecyclerView.addOnScrollListener(recyclerViewOnScrollListener)

        // Home content module

        fetchHomeContentModule()
        // Resetting to page 0 makes the next result replace the list; the fetch thread turns the
        // spinner off when it finishes.
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Refresh items
            currentPage = 0
            refreshLayout.isRefreshing = true
            fetchHomeContentModule()
        })
    }

    /**
     * Asks for newest-first entries, skipping currentPage * PAGE_SIZE: page 2 skips 40 and takes
     * 20. Location filtering happens after the limit, so a page can add fewer than 20 rows.
     */
    private fun fetchHomeContentModule() {
        val dataList = ArrayList<ContentModuleItem>()
        // The Contentful call blocks, so it runs off the main thread; views are touched only
        // through runOnUiThread, and if the fragment has no activity by then, the update is
        // dropped.
        Thread {
            try {
                val home = ContentfulLoader.getInstance().client.fetch(CDAEntry::class.java)
                    .withContentType("homepageContentModule")
                    .reverseOrderBy("sys.createdAt")
                    .skip(currentPage * PAGE_SIZE)
                    .limit(PAGE_SIZE).all()
                val allItem = home?.items()

                if (allItem != null) {
                    for (item in allItem) {
                        if (item is CDAEntry) {
                            val homePageContentModule = ContentModuleItem("homepageContentModule", item)
                            // Null city or country becomes an empty string so isLocated can
                            // compare with ==.
                            val city = homePageContentModule.contentModuleCity ?: ""
                            val country = homePageContentModule.contentModuleCountry ?: ""
                            if (isLocated(city, country)) {
                                dataList.add(homePageContentModule)
                            }
                        }
                    }
                }
                isLoading = false
                activity?.runOnUiThread { refreshLayout.isRefreshing = false }
                updateContentModules(dataList)
            } catch (error : Exception) {

                error.printStackTrace()
                updateContentModules(ArrayList())
                isLoading = false
                activity?.runOnUiThread { refreshLayout.isRefreshing = false }
                if (error.cause != null) activity?.runOnUiThread { showAlertDialog() }
            } finally {
                isLoading = false
                activity?.runOnUiThread { refreshLayout.isRefreshing = false }
            }
        }.start()
    }

    /**
     * Keeps an entry if its city equals the user's city, if its city is "All" and its country
     * equals the user's country, or if its country is "All". For a user in Lyon, France: ("Lyon",
     * "France") passes, ("All", "France") passes, ("All", "Spain") fails, and ("Madrid", "All")
     * passes.
     */
    private fun isLocated(city: String, country: String) =
        city == userCity?.name ?: "" || (city == "All" && country == userCountry?.name ?: "") || country == "All"

    /**
     * Requires the host activity to be MainActivity; the cast throws otherwise.
     */
    private fun showAlertDialog() = (activity as MainActivity).showGeneralDialog(getString(R.string.error), getString(
        R.string.connection_error
    ))
    /**
     * Requests the next page once the visible rows come within about 10 items of the end of the
     * adapter.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = this@HomeFragment.layoutManager
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (!isLoading && !isLastPage) {
                // Adding childCount to the first visible position gives
                // roughly the position just past the last visible row. With 5 rows visible from
                // position 16 of 30, 21 >= 20 triggers a load. No paging happens with fewer than
                // PAGE_SIZE adapter items.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10 && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                    loadMoreItems();
                }
            }
        }
    }
    /**
     * Runs on the UI thread because it changes the adapter and the placeholder view; page 0
     * replaces the data and later pages append.
     */
    private fun updateContentModules(dataList: ArrayList<ContentModuleItem>) {
        activity?.runOnUiThread(Runnable {
            if (currentPage == 0) {
                resultAdapter.setDatas(dataList)
            } else {
                resultAdapter.addDatas(dataList)
            }

            // Update placeholder
            emptyPlaceholderImageView.visibility = if (resultAdapter.itemCount > 1) View.GONE else View.VISIBLE
        })
    }

    /**
     * Sets isLoading before fetching so the scroll events that follow don't start the same page
     * twice.
     */
    private fun loadMoreItems() {
        isLoading = true
        currentPage += 1
        fetchHomeContentModule()
    }


    private fun loadThumbnailForAssetWithSize(context: Context, asset: CDAAsset, imageView: ImageView, width: Int? = null, height: Int? = null, centerCropRemoteImages: Boolean = false) {
        var og = Picasso.with(context).load("http:" + asset.url())
        if (width != null && height != null) {
            var replaceString = "http:" + asset.url()
            if (replaceString.contains("?")) replaceString += "&" else replaceString += "?"
            replaceString += "w=" + width + "&h=" + height
            og = Picasso.with(context).load(replaceString)
        }
        if (width != null && height != null) {
            og.resize(width, height)
        } else og.fit()
        if (centerCropRemoteImages) og.centerCrop() else og.centerInside()
        og.into(imageView)
    }

    /**
     * Tooltips and onboarding are requested on every resume. The feed reloads from page 0 only
     * when the profile's cityId no longer matches the stored city.
     */
    override fun onResume() {
        super.onResume()
        showOnboardingGlobalNetwork()
        showToolTipsMemberBenefits()
        OnboardingController.getInstance().show()
        if(userCity?.cityId != UserController.getInstance().clientProfile?.cityId) {
            userCity = TecDatabase.getInstance().getCityByCityId(UserController.getInstance().clientProfile?.cityId ?: 0)
            userCountry = TecDatabase.getInstance().getCountryByCountryId(userCity?.countryId ?: 0)
            currentPage = 0
            fetchHomeContentModule()
        }
    }

    private fun showOnboardingGlobalNetwork(){
        requireView().findViewById<CommunitySearchView>(R.id.communitySearchView).searchBarView?.let {
            val desc = getString(R.string.tool_tips_home_global_network)
            // The intro key includes the user id, so each user has a separate key for this
            // tooltip.
            AppUtils.showIntro(activity as Activity, it, "global_network_" + UserController.getInstance().userId, "", desc)
        }
    }

    private fun showToolTipsMemberBenefits(){
        headerView.getMemberBenefitButton()?.let {
            val desc = getString(R.string.tool_tips_home_member_benefits)
            AppUtils.showIntro(activity as Activity, it, "member_benefits_" + UserController.getInstance().userId, "", desc)
        }
    }

    override fun onDetailsClick(contentModuleItem: ContentModuleItem) {
        Mixpanel.getInstance().clickHomeContent(contentModuleItem)
        // The tag match ignores case, so "Survey" and "SURVEY" also open the web view.
        if (contentModuleItem.contentModuleTag?.lowercase() == "survey") {
            val intent = Intent(activity, WebBrowserActivity::class.java)

            var title: String? = ""
            var sub_link: String? = ""

            val languageList: List<String> = resources.getStringArray(R.array.language_url_sufix).toList()
            // indexOf returns -1 for a language missing from the suffix array; max clamps that to
            // 0, so the first suffix is used.
            val languageIndex = Math.max(languageList.indexOf(UserController.getInstance().language), 0)
            title = contentModuleItem.contentModuleName
            val config = "?lang=${languageList.get(languageIndex)}"
            sub_link = contentModuleItem.contentModuleSurveyUrl + config
            intent.putExtra("title", title)
            intent.putExtra("url", sub_link)
            startActivity(intent)
        } else {
            val intent = Intent(activity, ContentModuleDetailsActivity::class.java)
            intent.putExtra(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS, contentModuleItem)
            startActivity(intent)
        }

    }

    override fun onSearchBarClick() {
        activity?.let {
            val intent = Intent(it, DirectoryActivity::class.java)
            // Started from the host activity, so the result goes to the activity's
            // onActivityResult, not to this fragment.
            it.startActivityForResult(intent, MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST)
        }
    }

    override fun onDiscourseButtonClick() {
        Mixpanel.getInstance().clickDiscourse()
        val intent = Intent(activity, DiscourseActivity::class.java)
        startActivity(intent)
    }

    override fun onNotificationButtonClick() {
        val intent = Intent(activity, HelpDeskActivity::class.java)
        startActivity(intent)
    }

    override fun onMemberBenefitClick() {
        Mixpanel.getInstance().clickMemberBenefits()
        val intent = Intent(activity, MemberBenefitActivity::class.java)
        startActivity(intent)
    }

    override fun onMemberDirectoryClick() {
        Mixpanel.getInstance().clickMemberDirectory()
        // Logs its own event, then opens the directory the same way the search bar does.
        onSearchBarClick()
    }

    override fun onVipBenefitClick() {
        Mixpanel.getInstance().clickVipBenefits()
        val intent = Intent(activity, VipBenefitActivity::class.java)
        startActivity(intent)
    }
}
