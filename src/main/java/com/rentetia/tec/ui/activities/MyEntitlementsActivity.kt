/*
 * Shows the user's entitlements as two swipeable tabs, meeting rooms first and coworking second,
 * inside a ViewPager kept in step with a TabLayout. onCreate sets up the toolbar, builds the tabs
 * through initTab and logs an analytics event. Changing tabs logs the tab that was chosen and
 * moves the pager. The new-booking button finishes the screen with RESULT_OK so the caller can
 * react.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.fragments.MyEntitlementsBaseFragment
import com.rentetia.tec.ui.fragments.MyEntitlementsCoworkingFragment
import com.rentetia.tec.ui.fragments.MyEntitlementsMeetingRoomFragment
import com.rentetia.tec.ui.fragments.adapters.ReservationTabPagerAdapter

class MyEntitlementsActivity : BaseActivity() {

    private lateinit var meetingRoomEntitlementFragment: MyEntitlementsMeetingRoomFragment
    private lateinit var coworkingEntitlementFragment: MyEntitlementsCoworkingFragment
    private lateinit var adapter: ReservationTabPagerAdapter<MyEntitlementsBaseFragment>
    /**
     * Order sets the tab positions: index 0 is meeting rooms and index 1 is coworking, as the tab
     * listener below expects.
     */
    private var fragmentList: ArrayList<MyEntitlementsBaseFragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_entitlements)
        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        initToolbar(toolbar, resources.getString(R.string.entitlements_and_add_ons))
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.info_toolbar) as Toolbar)
        initTab()
        // Logged once at creation, with an argument of true; tab taps log with false.
        Mixpanel.getInstance().selectProfileCoworkingEntitlement(true)
        findViewById<ExtendedFloatingActionButton>(R.id.fabNewBooking).setOnClickListener {
            Mixpanel.getInstance().clickOnNewBookingFromProfileEntitlements()
            // RESULT_OK reaches the activity that started this one for a result, telling it the
            // user asked for a new booking.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun initTab() {
        coworkingEntitlementFragment = MyEntitlementsCoworkingFragment()
        meetingRoomEntitlementFragment = MyEntitlementsMeetingRoomFragment()

        fragmentList.add(meetingRoomEntitlementFragment)
        fragmentList.add(coworkingEntitlementFragment)
        // With the two fragments added above, the size is 2, so the tab bar is always shown here;
        // with only one fragment it would be hidden.
        findViewById<TabLayout>(R.id.myEntitlementsTabLayout).visibility =
            if (fragmentList.size > 1) View.VISIBLE else View.GONE
        adapter = ReservationTabPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<CustomViewPager>(R.id.myEntitlementViewPager).adapter = adapter as PagerAdapter
        // This listener moves the tab indicator when the user swipes the pager; the tab listener
        // below handles the opposite direction.
        findViewById<CustomViewPager>(R.id.myEntitlementViewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(R.id.myEntitlementsTabLayout)
            ) as ViewPager.OnPageChangeListener
        )
        findViewById<TabLayout>(R.id.myEntitlementsTabLayout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        // Positions match fragmentList order; any position other than 0 or 1 logs
                        // nothing but still moves the pager.
                        0 -> Mixpanel.getInstance().selectProfileMeetingRoomEntitlement(false)
                        1 -> Mixpanel.getInstance().selectProfileCoworkingEntitlement(false)
                    }
                    // The view is looked up through the activity because this code runs inside the
                    // TabLayout apply block.
                    this@MyEntitlementsActivity.findViewById<CustomViewPager>(R.id.myEntitlementViewPager).currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
        }
    }
}
