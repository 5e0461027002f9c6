/*
 * Serves a fixed list of edit-profile fragments to a ViewPager. The page count equals the list
 * size, and page n is the fragment at index n.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.rentetia.tec.model.User
import com.rentetia.tec.ui.fragments.BaseFragment
import com.rentetia.tec.ui.fragments.EditProfileBaseFragment

class EditProfilePagerAdapter(fm: FragmentManager,
                              private val fragmentList: ArrayList<EditProfileBaseFragment>,
                              private val user: User,
                              var editProfileListener: EditProfileBaseFragment.EditProfileListener)
    : FragmentPagerAdapter(fm) {

    /**
     * Returns the instance already held in the list rather than creating one. A position past the
     * end makes ArrayList.get throw.
     */
    override fun getItem(position: Int): BaseFragment {

        return fragmentList.get(position)
    }

    override fun getCount(): Int {

        return fragmentList.size
    }
}
