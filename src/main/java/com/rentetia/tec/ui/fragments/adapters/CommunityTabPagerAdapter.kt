/*
 * Supplies the fragments for a tab pager: the directory fragment at the first tab and a
 * CommunityOldFragment at every other tab. The listeners given to the constructor are passed to
 * each fragment when it is created, and tabCount alone decides how many tabs there are.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rentetia.tec.ui.fragments.BaseFragment
import com.rentetia.tec.ui.fragments.CommunityOldFragment
import com.rentetia.tec.ui.fragments.DirectoryFragment
import com.rentetia.tec.ui.listener.DirectoryItemListener

class CommunityTabPagerAdapter(fm: FragmentManager, private var tabCount: Int,
                               var directoryFragmentListener : DirectoryFragment.DirectoryFragmentListener,
                               var directoryListener : DirectoryItemListener,
                               var communityWebViewListener : CommunityOldFragment.CommunityWebViewListener) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): BaseFragment {
        // Only position 0 yields the directory; positions 1, 2 and any position past them get a
        // CommunityOldFragment.
        when (position) {
            0 -> return DirectoryFragment().newInstance(directoryListener, directoryFragmentListener)
            1, 2 -> return CommunityOldFragment().newInstance(communityWebViewListener)
        }
        return CommunityOldFragment().newInstance(communityWebViewListener)
    }

    override fun getCount(): Int {
        // The count is returned as given, and getItem has no upper bound, so any count produces
        // fragments.
        return tabCount
    }
}
