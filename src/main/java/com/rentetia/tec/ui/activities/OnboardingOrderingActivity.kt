/*
 * Fills a ViewPager with four step fragments through CustomFragmentPagerAdapter and ties a
 * TabLayout to it for the page dots. updateButtons swaps skip for close by page position. It runs
 * once for the first page and then on every page change. Every exit path, including the steps'
 * onDismiss callback, just finishes the activity.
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
import com.rentetia.tec.ui.fragments.adapters.CustomFragmentPagerAdapter
import com.rentetia.tec.ui.fragments.onBoarding.OnBoardingOrderingStepFragment

/**
 * First-use introduction to food and beverage ordering, started once by FnbOrderingActivity (pref
 * HAS_SHOW_ORDERING_POP_UP). It pages through the four OnBoardingOrderingStepFragment steps the same
 * way OnboardingActivity pages through its steps; a step's "okay" button, the close button on the
 * last page and "skip" all close it.
 */
class OnboardingOrderingActivity : AppCompatActivity(), OnBoardingOrderingStepFragment.OnBoardingOrderingStepFragmentListener {

    private lateinit var skipBtn: TextView
    private lateinit var closeButton: ImageView
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the general onboarding layout, so the view ids looked up below come from it.
        setContentView(R.layout.activity_onboarding)

        skipBtn = findViewById(R.id.onboarding_skip)
        closeButton = findViewById(R.id.onboarding_close_button)

        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)

        // Four steps, numbered 1 to 4 in page order.
        adapter.addFragment(OnBoardingOrderingStepFragment.newInstance(1, this))
        adapter.addFragment(OnBoardingOrderingStepFragment.newInstance(2, this))
        adapter.addFragment(OnBoardingOrderingStepFragment.newInstance(3, this))
        adapter.addFragment(OnBoardingOrderingStepFragment.newInstance(4, this))

        viewPager = findViewById(R.id.onboarding_viewpager)
        // The adapter must be set before updateButtons runs, since that method reads the adapter's
        // count.
        viewPager.adapter = adapter

        skipBtn.text = getString(R.string.onboarding_skip)
        // ViewPager does not report its initial page to a listener added later, so the first
        // page's buttons are set here.
        updateButtons(0)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateButtons(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        val tabLayout: TabLayout = findViewById(R.id.onboarding_dots)
        // One tab per page gives the position dots.
        tabLayout.setupWithViewPager(viewPager)

        skipBtn.setOnClickListener { finish() }
        closeButton.setOnClickListener { finish() }
    }

    /**
     * Skip is offered before the last page; the close button replaces it on the last page.
     */
    private fun updateButtons(position: Int) {
        // With four pages the last position is 3; any other position shows skip.
        if (position == viewPager.adapter!!.count - 1) {
            skipBtn.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
        } else {
            skipBtn.visibility = View.VISIBLE
            closeButton.visibility = View.GONE
        }
    }

    /**
     * Called by a step fragment, which gets this activity as its listener through newInstance.
     */
    override fun onDismiss() {
        finish()
    }
}
