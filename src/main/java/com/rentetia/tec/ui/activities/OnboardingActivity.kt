/*
 * Shows five onboarding steps in a ViewPager with dot indicators. The user can leave with a skip
 * button on the earlier pages or a close button on the last page. Both buttons write false under
 * "go_to_onboarding" through SharedPrefUtils and then finish the activity. The pager's scroll
 * callback controls which of the two buttons is visible.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.ui.fragments.OnboardingStepFragment
import com.rentetia.tec.ui.fragments.adapters.CustomFragmentPagerAdapter
import com.rentetia.tec.utils.SharedPrefUtils

class OnboardingActivity : AppCompatActivity() {

    private lateinit var skipBtn: TextView
    private lateinit var closeButton: ImageView
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        skipBtn = findViewById(R.id.onboarding_skip)
        closeButton = findViewById(R.id.onboarding_close_button)

        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)

        // Steps 1 to 5 are added in order. The adapter's count comes from these calls, so adding a
        // step moves the page that counts as last.
        adapter.addFragment(OnboardingStepFragment.newInstance(1))
        adapter.addFragment(OnboardingStepFragment.newInstance(2))
        adapter.addFragment(OnboardingStepFragment.newInstance(3))
        adapter.addFragment(OnboardingStepFragment.newInstance(4))
        adapter.addFragment(OnboardingStepFragment.newInstance(5))

        viewPager =
            findViewById(R.id.onboarding_viewpager)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The position here is the leftmost visible page. With five pages the last index
                // is 4, so close replaces skip only once page 4 is fully reached. During the drag
                // from page 3 to page 4, the position stays at 3.
                if (position == viewPager.adapter!!.count - 1) {
                    skipBtn.visibility = View.GONE
                    closeButton.visibility = View.VISIBLE
                } else {
                    skipBtn.visibility = View.VISIBLE
                    closeButton.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        val tabLayout: TabLayout =
            findViewById(R.id.onboarding_dots)
        // The dot indicators are the tabs that setupWithViewPager creates, one for each adapter
        // page.
        tabLayout.setupWithViewPager(viewPager)

        closeButton.setOnClickListener {
            SharedPrefUtils.putBoolean("go_to_onboarding", false)
            finish()
        }

        skipBtn.setOnClickListener {
            SharedPrefUtils.putBoolean("go_to_onboarding", false)
            finish()
        }
    }
}
