/*
 * Feeds a fixed list of fragments to a pager, one page per list element, so the page count equals
 * the list size.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rentetia.tec.ui.fragments.BaseFragment

import java.util.ArrayList

class ReservationTabPagerAdapter<T>(fm: FragmentManager, private var fragmentList: ArrayList<T>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // T is unconstrained, so any element that is not a BaseFragment throws ClassCastException
        // here.
        return fragmentList[position] as BaseFragment
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
