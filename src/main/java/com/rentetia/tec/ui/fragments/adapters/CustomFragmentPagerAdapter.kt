/*
 * Serves a list of fragments to a ViewPager. addFragment only appends and does not notify, so
 * pages added after the adapter is attached need the caller's notifyDataSetChanged.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages are the fragments added with addFragment, in the order they were added.
 */
class CustomFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragmentList = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItem(position: Int): Fragment {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
