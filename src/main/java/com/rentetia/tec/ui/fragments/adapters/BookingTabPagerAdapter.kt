/*
 * Gives the booking screen's pager a fresh fragment for each tab, with the page count fixed by
 * tabCount.
 */
package com.rentetia.tec.ui.fragments.adapters

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.rentetia.tec.ui.fragments.BaseFragment
import com.rentetia.tec.ui.fragments.BookingHotDeskFragment
import com.rentetia.tec.ui.fragments.BookingMeetingRoomFragment
import com.rentetia.tec.ui.listener.ResourceItemListener

class BookingTabPagerAdapter(
    fm: FragmentManager,
    private var tabCount: Int,
    var bookingListener: ResourceItemListener
) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): BaseFragment {

        // Position 0 is meeting rooms and 1 is hot desks; any other position falls back to meeting
        // rooms, so a tabCount above 2 repeats that page.
        return when (position) {
            0 -> BookingMeetingRoomFragment().newInstance("")
            1 -> BookingHotDeskFragment().newInstance("")
            else -> BookingMeetingRoomFragment().newInstance("")
        }
    }

    override fun getCount(): Int {
        return tabCount
    }
}
