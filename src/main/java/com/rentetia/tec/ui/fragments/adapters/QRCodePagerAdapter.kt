/*
 * Serves a given list of fragments to a ViewPager: each position returns the fragment at that
 * index, and the page count is the list size.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rentetia.tec.ui.fragments.BaseFragment
import com.rentetia.tec.ui.fragments.EditProfileBaseFragment

class QRCodePagerAdapter(fm: FragmentManager, private var fragmentList: ArrayList<BaseFragment>, var editProfileListener: EditProfileBaseFragment.EditProfileListener?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): BaseFragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

}
