/*
 * Runs a paged search of a member or company directory and lists the results in a RecyclerView
 * whose header view collects the search criteria. A search from the header resets paging to page
 * 1, stores the criteria in fields and calls one of two fetch methods. Scrolling near the end
 * calls loadMoreItems, which moves to the next page and reuses the stored criteria. Each response
 * is mapped to DirectorySearchItem rows that replace or extend the adapter's list, and the
 * isLoading and isLastPage flags decide whether another page may be requested. Item clicks open a
 * details screen, and alerts and errors are shown through GenericDialog.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchItem.DirectoryType
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MemberDirectoryDetailsActivity
import com.rentetia.tec.ui.customviews.DirectoryHeaderView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.DirectoryItemAdapter
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration
import com.rentetia.tec.ui.listener.DirectoryItemListener

class DirectoryFragment : BaseFragment(),
    DirectoryHeaderView.DirectoryHeaderViewListener,
    DirectoryItemAdapter.DirectoryItemAdapterListener {

    /**
     * Set by the two perform search methods; loadMoreItems reads it to choose which endpoint
     * serves the next page.
     */
    private var directoryType: DirectoryType = DirectoryType.MEMBERS
    /**
     * The criteria from the last search are kept here so that later pages are requested with the
     * same filter; industryId is sent only by the company search.
     */
    private var name = ""
    private var centreId = 0
    private var industryId = 0
    private var cityId = 0
    /**
     * This value is not sent to the API; onScrolled uses it only as the minimum total item count
     * before any further page is loaded.
     */
    private val PAGE_SIZE = 50
    /**
     * Counts pages from 1. It is incremented before a next-page request, replaced by the server's
     * pageNumber on success and stepped back on failure.
     */
    private var currentPage = 1
    /**
     * Set to true before each request so that scroll events cannot start a second one; the failure
     * callback clears it, and so does a success response that carries items.
     */
    private var isLoading = false
    private var isLastPage = false
    private var isAscOrder = true

    private lateinit var resultAdapter: DirectoryItemAdapter
    private lateinit var directoryFragmentListener: DirectoryFragmentListener
    private lateinit var headerView: DirectoryHeaderView
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private lateinit var resultRecyclerView: RecyclerView
    /**
     * One instance is shared by the alert path, while the error paths replace it with a new
     * GenericDialog before showing it.
     */
    private var genericDialog: GenericDialog
    private var directoryItemListener: DirectoryItemListener? = null

    override fun getLayoutId() = R.layout.fragment_directory

    init {
        genericDialog = GenericDialog()
    }

    /**
     * Builds a separate fragment and sets the listeners as plain fields on it; the instance this
     * is called on is left unchanged.
     */
    fun newInstance(
        directoryItemListener: DirectoryItemListener,
        directoryFragmentListener: DirectoryFragmentListener
    ): DirectoryFragment {

        val directoryFragment =
            DirectoryFragment()
        directoryFragment.directoryItemListener = directoryItemListener
        directoryFragment.directoryFragmentListener = directoryFragmentListener
        return directoryFragment
    }

    /**
     * Implemented by the host; it is called only from the OK button of the admin privacy alert.
     */
    interface DirectoryFragmentListener {
        fun goToPrivacySettings()
    }

    /**
     * onViewCreated configures resultRecyclerView, so the view must already be looked up here.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        resultRecyclerView = view.findViewById(R.id.directory_result_recycler_view)
        // A fragment the system rebuilt has no listener set: its host, CommunityFragment, is one.
        if (!::directoryFragmentListener.isInitialized) directoryFragmentListener = parentFragment as DirectoryFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header receives this fragment as its listener, which is how its searches reach
        // performMemberSearch and performClientSearch.
        headerView = DirectoryHeaderView(activity!!, null, this)
        resultRecyclerView.setHasFixedSize(true)
        // The scroll listener casts this manager back to LinearLayoutManager, so it must stay a
        // LinearLayoutManager.
        layoutManager = LinearLayoutManager(activity) as RecyclerView.LayoutManager
        resultRecyclerView.layoutManager = layoutManager
        resultRecyclerView.addItemDecoration(SimpleDividerItemDecoration(activity!!, R.color.gold))
        resultAdapter = DirectoryItemAdapter(this)
        resultAdapter.setHeaderView(headerView)
        resultRecyclerView.adapter = resultAdapter
        resultRecyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    /**
     * This property is initialised while the fragment is constructed, so it already exists when
     * onViewCreated registers it.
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

            // Load the next page once the user scrolls within 10 items of the end
            if (!isLoading && !isLastPage) {
                // Example: with 12 visible children, the first visible at position 30 and 50 items
                // in total, 42 >= 40 and the next page loads. With fewer than PAGE_SIZE items no
                // further page is ever requested. The check firstVisibleItemPosition >= 0 excludes
                // the -1 returned when no item is visible.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 10
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= PAGE_SIZE
                ) {
                    loadMoreItems()
                }
            }
        }
    }

    /**
     * API request for directory search for Members
     */

    private fun fetchMemberDirectory() {
        // The progress indicator appears only for the first page; later pages load without it.
        showProgress(currentPage == 1)
        ApiController.getInstance().getMemberDirectory(
            name,
            cityId,
            centreId,
            isAscOrder,
            currentPage,
            object : ApiCallback<FacilityResponse<DirectorySearchProfile>> {
                override fun success(serverResponse: FacilityResponse<DirectorySearchProfile>?) {
                    showProgress(false)
                    // The header shows the server's total count on every page, or 0 when the
                    // response is null.
                    headerView.showResults(serverResponse?.totalItemCount ?: 0)

                    if (serverResponse?.items != null) {
                        val newData = ArrayList<DirectorySearchItem>()
                        for (item in serverResponse.items) {

                            // The city comes from the cached city map, looked up by the centre's
                            // cityId. It is null when the map, the centre or the entry is missing.
                            val city =
                                UserController.getInstance().citiesHashMap?.get(item.centre?.cityId)
                            val newItem = DirectorySearchItem(item, city)
                            newData.add(newItem)
                        }

                        // The server's isFirstPage flag decides the action: a new search replaces
                        // the list and later pages are appended.
                        if (serverResponse.isFirstPage)
                            resultAdapter.setDatas(newData)
                        else
                            resultAdapter.addDatas(newData)

                        isLoading = false
                        currentPage = serverResponse?.pageNumber ?: 0
                        // A response without isLastPage counts as the last page, which stops
                        // further scroll loads.
                        isLastPage = serverResponse?.isLastPage ?: true

                    }
                }

                // Rolling the page back lets the next scroll request the same page again. For
                // example, if page 3 fails, currentPage returns to 2 and the next load increments
                // it to 3 again.
                override fun failure(error: ApiError?) {

                    showProgress(false)
                    isLoading = false
                    if (currentPage > 1) currentPage--
                    headerView.showResults(null)

                    // The dialog appears only when the host is a MainActivity, and the generic API
                    // error text is used when the error gives no message.
                    if (activity != null) {
                        (activity as? MainActivity)?.showGeneralDialog(
                            getString(R.string.error),
                            error?.getErrorMessage(activity!!)
                                ?: getString(R.string.api_generic_error))
                    }

                }
            })
    }

    /**
     * API request for directory search for Companies
     */

    private fun fetchCompanyDirectory() {
        // This mirrors fetchMemberDirectory, but it also sends industryId and maps
        // DirectorySearchClient items.
        showProgress(currentPage == 1)
        ApiController.getInstance().getCompanyDirectory(
            name,
            industryId,
            cityId,
            centreId,
            isAscOrder,
            currentPage,
            object : ApiCallback<FacilityResponse<DirectorySearchClient>> {
                override fun success(serverResponse: FacilityResponse<DirectorySearchClient>?) {
                    showProgress(false)
                    headerView.showResults(serverResponse?.totalItemCount ?: 0)

                    if (serverResponse?.items != null) {
                        val newData = ArrayList<DirectorySearchItem>()
                        for (item in serverResponse.items) {

                            val city =
                                UserController.getInstance().citiesHashMap?.get(item.centre?.cityId)
                            val newItem = DirectorySearchItem(item, city)
                            newData.add(newItem)
                        }

                        if (serverResponse.isFirstPage)
                            resultAdapter.setDatas(newData)
                        else
                            resultAdapter.addDatas(newData)

                        isLoading = false
                        currentPage = serverResponse?.pageNumber ?: 0
                        isLastPage = serverResponse?.isLastPage ?: true

                    }
                }

                override fun failure(error: ApiError?) {

                    showProgress(false)
                    isLoading = false
                    if (currentPage > 1) currentPage--
                    headerView.showResults(null)


                    // Unlike the member path, this shows a new GenericDialog on the activity's
                    // fragment manager, and the message has no fallback text.
                    if (activity != null) {
                        val args = Bundle()
                        args.putString("title", getString(R.string.error))
                        args.putString(
                            "message",
                            error?.getErrorMessage(activity!!)
                        )
                        genericDialog = GenericDialog()
                        genericDialog.setArguments(args)
                        if (!genericDialog.isShowing) {
                            genericDialog.show(
                                activity!!.supportFragmentManager,
                                javaClass.name
                            )
                        }
                    }
                }
            })
    }

    /**
     * isLoading is set before the request so that the scroll events arriving meanwhile do not
     * trigger duplicate loads.
     */
    private fun loadMoreItems() {
        this.isLoading = true
        currentPage++
        when (directoryType) {
            DirectoryType.MEMBERS -> fetchMemberDirectory()
            DirectoryType.COMPANIES -> fetchCompanyDirectory()
        }
    }

    /**
     * Resets paging to page 1 and switches to the member endpoint. isLastPage is left as it is
     * until the first response sets it.
     */
    override fun performMemberSearch(
        name: String,
        cityId: Int,
        centreId: Int,
        isAsc: Boolean
    ) {
        isLoading = true
        currentPage = 1
        directoryType = DirectoryType.MEMBERS
        this.name = name ?: ""
        this.cityId = cityId
        this.centreId = centreId
        this.isAscOrder = isAsc
        fetchMemberDirectory()
    }

    /**
     * Also switches directoryType to COMPANIES, so that later pages from loadMoreItems use the
     * company endpoint with the stored industryId.
     */
    override fun performClientSearch(
        name: String,
        industryId: Int,
        cityId: Int,
        centreId: Int,
        isAsc: Boolean
    ) {
        isLoading = true
        currentPage = 1
        directoryType = DirectoryType.COMPANIES
        this.name = name ?: ""
        this.industryId = industryId
        this.cityId = cityId
        this.centreId = centreId
        this.isAscOrder = isAsc
        fetchCompanyDirectory()
    }

    /**
     * Member and company results both open MemberDirectoryDetailsActivity, which receives the
     * search name and the item under string keys. The Parcelable cast needs DirectorySearchItem to
     * implement Parcelable.
     */
    override fun onDetailsClick(directorySearchItem: DirectorySearchItem) {
        Log.d("XXXX", name)
        Log.d("XXXX", directorySearchItem.toString())
        val intent = Intent(activity, MemberDirectoryDetailsActivity::class.java)
        intent.putExtra("EXTRA_DIRECTORY_ITEM_SEARCH_NAME", this.name)
        intent.putExtra("EXTRA_DIRECTORY_ITEM", directorySearchItem as Parcelable)
        startActivity(intent)
    }

    /**
     * Admins get a Cancel button and an OK button that opens the privacy settings through
     * directoryFragmentListener. Other users get only an OK button and no callback.
     */
    override fun showAlertMessage(isAdmin: Boolean) {
        var title = ""
        var message = ""
        var buttonOk: String? = null
        var buttonCancel: String? = null
        var callback: GenericDialogListener? = null
        if (isAdmin) {
            title = getString(R.string.directory_company_privacy_error_title)
            message = getString(R.string.directory_company_privacy_error_admin_message)
            buttonOk = getString(R.string.directory_go_to_company_privacy_settings)
            buttonCancel = getString(R.string.button_cancel)
            callback = object : GenericDialogListener {
                override fun ok() {
                    directoryFragmentListener.goToPrivacySettings()
                }

                override fun cancel() {

                }
            }
        } else {
            title = getString(R.string.directory_company_privacy_error_title)
            message = getString(R.string.directory_company_privacy_error_non_admin_message)
            buttonOk = getString(R.string.button_ok)
        }

        showAlertMessage(title, message, buttonOk, buttonCancel, callback)

    }

    /**
     * The button labels are put in the bundle only when they are non-null, so the non-admin alert
     * carries no buttonCancel key. The shared dialog is shown on the child fragment manager unless
     * it is already showing.
     */
    private fun showAlertMessage(
        title: String,
        message: String,
        buttonOk: String?,
        buttonCancel: String?,
        callback: GenericDialogListener?
    ) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)

        buttonOk?.let { bundle.putString("buttonOk", buttonOk) }
        buttonCancel?.let { bundle.putString("buttonCancel", buttonCancel) }

        genericDialog.setArguments(bundle)
        genericDialog.setCallback(callback)

        if (!genericDialog.isShowing) {
            genericDialog.show(childFragmentManager, javaClass.name)
        }
    }

    /**
     * The dialog title is always the R.string.error text, and nothing is shown once the fragment
     * is detached from its activity.
     */
    override fun showErrorMessage(title: String, message: String) {
        if (activity != null) {
            val args = Bundle()
            args.putString("title", getString(R.string.error))
            args.putString("message", message)
            genericDialog = GenericDialog()
            genericDialog.setArguments(args)
            if (!genericDialog.isShowing) {
                genericDialog.show(activity!!.supportFragmentManager, javaClass.name)
            }
        }

    }

}
