/*
 * Builds a community screen with two tabs, a toolbar, and a view pager whose pages come from
 * CommunityTabPagerAdapter. Swiping is turned off, so the selected tab drives the page. The
 * toolbar's up arrow shows only on the second tab, and only after a child page reports through
 * onBackButtonUpdate that it can go back. Tapping the arrow posts a CommunityBackEvent. The
 * fragment hears RefreshToolbarEvent only between onStart and onStop, and privacy requests go to
 * the listener from newInstance or to a parent that implements the listener.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.event.CommunityBackEvent
import com.rentetia.tec.event.RefreshToolbarEvent
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.customviews.OrderingBadgeIconView
import com.rentetia.tec.ui.fragments.adapters.CommunityTabPagerAdapter
import com.rentetia.tec.ui.listener.DirectoryItemListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityFragment : MainFragment(), DirectoryItemListener,
    CommunityOldFragment.CommunityWebViewListener,
    DirectoryFragment.DirectoryFragmentListener {

    /**
     * Bundle key under which newInstance stores the message argument.
     */
    private val COMMUNITY_FRAGMENT = "COMMUNITY_FRAGMENT"

    private var badgeIcon: OrderingBadgeIconView? = null
    /**
     * Last value reported by onBackButtonUpdate, kept so the second tab can restore the up arrow
     * when it is selected again.
     */
    private var canBack: Boolean = false
    private lateinit var barTitleTextView: BarTitleTextView
    private lateinit var toolBar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var viewpager: CustomViewPager
    /**
     * Set only by newInstance, so a fragment the system rebuilds through its no-argument
     * constructor leaves it uninitialized; goToPrivacySettings checks for that.
     */
    private lateinit var communityFragmentListener: CommunityFragmentListener


    /**
     * A member function, so a CommunityFragment must already exist to call it; it returns a
     * separate new instance.
     */
    fun newInstance(
        msg: String,
        communityFragmentListener: CommunityFragmentListener
    ): CommunityFragment {
        val fragment = CommunityFragment()
        val bundle = Bundle()
        bundle.putSerializable(COMMUNITY_FRAGMENT, msg)
        fragment.arguments = bundle
        fragment.communityFragmentListener = communityFragmentListener
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            arguments!!.getSerializable(COMMUNITY_FRAGMENT)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // The toolbar becomes the activity's action bar with its built-in title hidden, and
        // barTitleTextView shows the title instead.
        toolBar = view.findViewById(R.id.toolbar_top_tab_2)
        (activity as AppCompatActivity).setSupportActionBar(toolBar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        barTitleTextView = view.findViewById(R.id.toolbar_title_tab_2)

        viewpager = view.findViewById(R.id.general_view_pager)
        tabLayout = view.findViewById(R.id.general_tab_layout)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateOrderingIconStatus()
        barTitleTextView.text = getText(R.string.tab_community)
        configureTabLayout()
    }


    private fun configureTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.directory))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.directory_forum))

        // The page count comes from the two tabs added just above, and this fragment is passed as
        // each of the adapter's listeners.
        val adapter = CommunityTabPagerAdapter(
            childFragmentManager,
            tabLayout.tabCount,
            this,
            this,
            this
        )

        viewpager.adapter = adapter
        // With paging off, the user can change pages only by selecting a tab.
        viewpager.setPagingEnabled(false)

        // Keeps the tab indicator in step when the pager's page is changed in code.
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting tab 0 always hides the up arrow, while selecting tab 1 shows it only
                // if canBack is true, for example after a child page reported true.
                if (tab.position == 0) {
                    (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(
                        false
                    )
                } else {
                    (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(
                        canBack
                    )
                }
                viewpager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun updateOrderingIconStatus() {
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_main_community
    }

    val onBackClickListener = View.OnClickListener {
        goBack()
    }


    fun goBack() {
        // Back only has meaning on the second page; on the first page the call does nothing.
        if (viewpager.currentItem == 1) {
            EventBus.getDefault().post(CommunityBackEvent())
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshToolbarEvent) {
        updateOrderingIconStatus()
    }

    override fun onResume() {
        super.onResume()
        updateOrderingIconStatus()
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistering in onStop, so toolbar refresh events
        // arrive only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onItemDetailsClick(reservationItem: ReservationItem) {
        TODO("not implemented")
    }

    override fun onBackButtonUpdate(canGoBack: Boolean) {
        this.canBack = canGoBack
        // On the first tab only canBack is updated, and onTabSelected applies it later when tab 1
        // is chosen.
        if (viewpager.currentItem == 1) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(canGoBack)
            // Passing null removes the click handler when there is nothing to go back to.
            toolBar.setNavigationOnClickListener(if (canGoBack) onBackClickListener else null)
        }
    }

    interface CommunityFragmentListener {
        fun goToPrivacySettings()
    }

    override fun goToPrivacySettings() {
        // Without a listener from newInstance, the fragment asks its parent fragment, or else its
        // activity, if either implements CommunityFragmentListener; otherwise it does nothing.
        if (::communityFragmentListener.isInitialized) {
            communityFragmentListener.goToPrivacySettings()
        } else {
            ((parentFragment ?: activity) as? CommunityFragmentListener)?.goToPrivacySettings()
        }
    }


}
