/*
 * Hosts the booking screen: a tab strip of resource types above a container that shows the child
 * booking fragment for the chosen tab. Launch arguments choose the starting tab and two flags.
 * onViewCreated builds the child fragments and pairs them with tabs. configureTabLayout then
 * orders the tabs by section index, shows the starting child, logs the initial choice, and only
 * after that attaches the selection listener. Later taps, and BookingTabSelectEvent posts received
 * while the fragment is started, go through that listener. selectedTab is shared with
 * onActivityResult, which forwards results to the child for the current tab.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.event.BookingTabSelectEvent
import com.rentetia.tec.event.RefreshToolbarEvent
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.OrderingBadgeIconView
import com.rentetia.tec.ui.fragments.adapters.BookingTabPagerAdapter
import com.rentetia.tec.ui.listener.ResourceItemListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookingFragment : BaseFragment(), ResourceItemListener {

    /**
     * Argument bundle keys; newInstance writes them and onCreate/onViewCreated read them back, so
     * both sides must use the same constants.
     */
    private val BOOKING_FRAGMENT = "BOOKING_FRAGMENT"
    private val EXTRAS_TAB_NAME = "EXTRAS_TAB_NAME"
    private val EXTRAS_IS_RESET = "EXTRAS_IS_RESET"

    private lateinit var newBookingTabLayout: TabLayout
    private var selectedTab: TabLayout.Tab? = null
    /**
     * Name of a BookingTabSection constant; configureTabLayout compares it with each tab's tag
     * name to decide which tab starts selected, and onTabSelected keeps it current. Readable from
     * outside, writable only here.
     */
    var selectedTabName: String =
        BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name
        private set
    /**
     * When true, the analytics event for the initial tab is skipped; configureTabLayout clears it
     * once setup is done.
     */
    private var isReset: Boolean = false
    private var isBookAgain: Boolean = false

    private var badgeIcon: OrderingBadgeIconView? = null

    /**
     * Links each tab to the child fragment it shows; the tab's tag is the BookingTabSection used
     * for sorting and for choosing the fragment.
     */
    private lateinit var tabFragmentHaspMap: HashMap<TabLayout.Tab, BookingResourceBaseFragment>
    private lateinit var bookingMeetingRoomFragment: BookingMeetingRoomFragment
    private lateinit var bookingEventSpaceFragment: BookingEventSpaceFragment
    private lateinit var bookingHotDeskFragment: BookingHotDeskFragment
    private lateinit var bookingDayOfficeFragment: BookingDayOfficeFragment
    private lateinit var bookingCoworkingSpaceFragment: BookingCoworkingSpaceFragment


    /**
     * Called on a throwaway instance, as in BookingFragment().newInstance(msg); it returns a new
     * fragment whose arguments carry only the message, so onViewCreated falls back to the meeting
     * room tab and both flags default to false.
     */
    fun newInstance(msg: String): BookingFragment {
        val fragment = BookingFragment()
        val args = Bundle()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        fragment.arguments = args
        return fragment
    }

    /**
     * tabName should be a BookingTabSection name such as "HOT_DESK" so configureTabLayout can
     * match it to a tab; isBookAgain is stored under the activity's key and later passed to the
     * day office and coworking children.
     */
    fun newInstance(msg: String, tabName: String, isReset: Boolean, isBookAgain: Boolean): BookingFragment {
        val fragment = BookingFragment()
        val args = Bundle()
        args.putSerializable(BOOKING_FRAGMENT, msg)
        args.putString(EXTRAS_TAB_NAME, tabName)
        args.putBoolean(EXTRAS_IS_RESET, isReset)
        args.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable(BOOKING_FRAGMENT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_booking_main
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        newBookingTabLayout = view.findViewById(R.id.newBookingTabLayout)
    }

    /**
     * Arguments are read here rather than in onCreate, so the values are in place before
     * configureTabLayout uses them at the end of this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // A missing tab name falls back to MEETING_ROOM, so selectedTabName is never null.
            selectedTabName = it.getString(EXTRAS_TAB_NAME)
                ?: BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name
            isReset = it.getBoolean(EXTRAS_IS_RESET, false)
            isBookAgain = it.getBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, false)
        }
        // Child fragments are created fresh each time the view is created, and the map must be
        // built after them because it stores these references.
        bookingMeetingRoomFragment = BookingMeetingRoomFragment().newInstance("")
        bookingHotDeskFragment = BookingHotDeskFragment().newInstance("")
        bookingDayOfficeFragment = BookingDayOfficeFragment().newInstance("", isBookAgain)
        bookingCoworkingSpaceFragment = BookingCoworkingSpaceFragment().newInstance("", isBookAgain)
        bookingEventSpaceFragment = BookingEventSpaceFragment().newInstance("")
        // Must run after initView, since buildTab creates tabs from newBookingTabLayout.
        tabFragmentHaspMap = buildTabFragmentHashMap()
        updateOrderingIconStatus()
        configureTabLayout()
    }

    private fun buildTabFragmentHashMap(): HashMap<TabLayout.Tab, BookingResourceBaseFragment> {
        val meetingRoomTab = buildTab(
            R.string.booking_meeting_room,
            BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM
        )
        val hotDeskTab = buildTab(
            R.string.booking_hot_desk,
            BookingResourceBaseFragment.BookingTabSection.HOT_DESK
        )
        val dayOfficeTab = buildTab(
            R.string.day_office,
            BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE
        )
        val coworkingTab = buildTab(
            R.string.booking_coworking,
            BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE
        )
        val eventSpaceTab = buildTab(
            R.string.booking_event_space,
            BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE
        )
        val tabFragmentHashMap = HashMap<TabLayout.Tab, BookingResourceBaseFragment>()
        tabFragmentHashMap[meetingRoomTab] = bookingMeetingRoomFragment
        tabFragmentHashMap[dayOfficeTab] = bookingDayOfficeFragment
        tabFragmentHashMap[coworkingTab] = bookingCoworkingSpaceFragment
        tabFragmentHashMap[eventSpaceTab] = bookingEventSpaceFragment
        return tabFragmentHashMap
    }

    /**
     * The enum tag does three jobs: it sets the sort order, it is matched against selectedTabName,
     * and it chooses the fragment to show on selection.
     */
    private fun buildTab(textRes: Int, tag: BookingResourceBaseFragment.BookingTabSection): TabLayout.Tab {
        return newBookingTabLayout
            .newTab()
            .setText(textRes)
            .setTag(tag)
    }

    private fun configureTabLayout() {
        newBookingTabLayout.tabMode = TabLayout.MODE_AUTO
        val mAdapter =
            BookingTabPagerAdapter(
                activity!!.supportFragmentManager, newBookingTabLayout.tabCount,
                this
            )
        // Tabs are added to the layout only here, in ascending BookingTabSection.index order; the
        // sorted map treats two tabs with equal index as one key, so section indices must be
        // distinct.
        newBookingTabLayout.removeAllTabs()
        tabFragmentHaspMap.toSortedMap(compareBy<TabLayout.Tab> {
            (it.tag as BookingResourceBaseFragment.BookingTabSection).index
        }).forEach {
            // Example: with selectedTabName "DAY_OFFICE", only the tab tagged DAY_OFFICE is added
            // as selected and recorded in selectedTab.
            val isSelected =
                selectedTabName == (it.key.tag as BookingResourceBaseFragment.BookingTabSection).name
            if (isSelected) selectedTab = it.key
            newBookingTabLayout.addTab(it.key, isSelected)
        }

        // The selected tab's tag is turned into its name and back into the enum, so the initial
        // child matches the tab marked selected above.
        val tag =
            BookingResourceBaseFragment.BookingTabSection.valueOf(selectedTab?.tag.toString())
        // The selection listener is attached only at the end of this method, so adding the
        // selected tab does not fire onTabSelected; the first child must be placed in the
        // container explicitly here. FUNCTION_ROOM reuses the event space fragment.
        when (tag) {
            BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingMeetingRoomFragment
                )?.commit()
            BookingResourceBaseFragment.BookingTabSection.HOT_DESK ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingHotDeskFragment
                )?.commit()
            BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingDayOfficeFragment
                )?.commit()
            BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingCoworkingSpaceFragment
                )?.commit()
            BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingEventSpaceFragment
                )?.commit()
            BookingResourceBaseFragment.BookingTabSection.FUNCTION_ROOM ->
                fragmentManager?.beginTransaction()?.replace(
                    R.id.booking_container,
                    bookingEventSpaceFragment
                )?.commit()
        }

        // The initial choice is logged with true as the second argument, while taps in the
        // listener pass false; any unmatched name is logged as a meeting room.
        if (!isReset) {
            when (selectedTabName) {
                BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.MeetingRoom,
                    true
                )
                BookingResourceBaseFragment.BookingTabSection.HOT_DESK.name -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.HotDesk,
                    true
                )
                BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE.name -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.EventSpace,
                    true
                )
                BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE.name -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.DayOffice,
                    true
                )
                BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE.name -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.Coworking,
                    true
                )
                else -> Mixpanel.instance.clickBookingResourceType(
                    Mixpanel.BookingResourceType.MeetingRoom,
                    true
                )
            }
        }
        // Cleared before the listener is attached, so every later tab change goes through the
        // logging branches in onTabSelected.
        isReset = false

        newBookingTabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                // Runs on user taps and on programmatic select(); it records the new tab for
                // onActivityResult, logs the resource type and replaces whatever child is in
                // booking_container.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectedTab = tab
                    selectedTabName = (tab.tag as BookingResourceBaseFragment.BookingTabSection).name
                    // Each branch uses replace, so only one child is attached to the container at
                    // a time; with a null fragmentManager the whole transaction is skipped.
                    when (tab.tag) {
                        BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM -> {
                            if (!isReset) Mixpanel.instance.clickBookingResourceType(
                                Mixpanel.BookingResourceType.MeetingRoom,
                                false
                            )
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingMeetingRoomFragment
                            )?.commit()
                        }
                        BookingResourceBaseFragment.BookingTabSection.HOT_DESK -> {
                            if (!isReset) Mixpanel.instance.clickBookingResourceType(
                                Mixpanel.BookingResourceType.HotDesk,
                                false
                            )
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingHotDeskFragment
                            )?.commit()
                        }
                        BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE -> {
                            if (!isReset) Mixpanel.instance.clickBookingResourceType(
                                Mixpanel.BookingResourceType.DayOffice,
                                false
                            )
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingDayOfficeFragment
                            )?.commit()
                        }
                        BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE -> {
                            if (!isReset) Mixpanel.instance.clickBookingResourceType(
                                Mixpanel.BookingResourceType.Coworking,
                                false
                            )
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingCoworkingSpaceFragment
                            )?.commit()
                        }
                        BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE -> {
                            if (!isReset) Mixpanel.instance.clickBookingResourceType(
                                Mixpanel.BookingResourceType.EventSpace,
                                false
                            )
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingEventSpaceFragment
                            )?.commit()
                        }
                        // Shows the event space fragment but, unlike the other branches, logs no
                        // analytics event.
                        BookingResourceBaseFragment.BookingTabSection.FUNCTION_ROOM ->
                            fragmentManager?.beginTransaction()?.replace(
                                R.id.booking_container,
                                bookingEventSpaceFragment
                            )?.commit()
                    }
                }
            })
    }

    override fun onItemDetailsClick(resource: Resource) {
        TODO("not implemented")
    }

    override fun onResume() {
        super.onResume()
        updateOrderingIconStatus()
    }

    /**
     * Delivered on the main thread, so updating the toolbar icon state here is allowed to touch
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshToolbarEvent) {
        updateOrderingIconStatus()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BookingTabSelectEvent) {
        val index = event.tabIndex
        // Rejects indices past the last tab; getTabAt returns null for an index out of range, and
        // the safe call then does nothing.
        if (index < newBookingTabLayout.tabCount)
            newBookingTabLayout.getTabAt(index)?.select()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so both @Subscribe handlers receive
        // events only while the fragment is started.
        EventBus.getDefault().register(this);
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    private fun updateOrderingIconStatus() {


    }


    /**
     * Forwards the result to the child that matches the current tab; for FUNCTION_ROOM, or when no
     * tab has been selected yet, nothing receives it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (selectedTab?.tag) {
            BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM -> bookingMeetingRoomFragment.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            BookingResourceBaseFragment.BookingTabSection.HOT_DESK -> bookingHotDeskFragment.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE -> bookingEventSpaceFragment.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE -> bookingCoworkingSpaceFragment.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE -> bookingDayOfficeFragment.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            BookingResourceBaseFragment.BookingTabSection.FUNCTION_ROOM -> return
        }
    }
}
