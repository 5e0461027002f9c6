/*
 * Picks the editor for an existing booking and places it in booking_container. Each newInstance
 * overload stores either a Booking or a DayOfficeBooking in the arguments. After the view exists,
 * initView reads both back and hides the tab layout. It then builds a meeting-room editor when the
 * booking's room code is found in TecDatabase. Otherwise it builds a day-office editor, after
 * copying the centre's city code into EditBookingHeaderController. When both bookings are present,
 * the Booking takes precedence.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.listener.ResourceItemListener

class EditBookingFragment: BaseFragment(), ResourceItemListener {

    private var booking: Booking? = null
    private var dayOfficeBooking: DayOfficeBooking? = null

    private lateinit var newBookingTabLayout: TabLayout

    private val BOOKING_FRAGMENT = "BOOKING_FRAGMENT"
    private val EXTRA_EDIT_BOOKING_RESOURCE = "EXTRA_EDIT_BOOKING_RESOURCE"
    private val EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE = "EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE"

    /**
     * Child editor chosen by initView; it stays null when no branch matches, and then nothing is
     * placed in the container.
     */
    private var bookingResourceFragment: BookingResourceBaseFragment? = null

    /**
     * Stores only the Booking extra, so the day-office key reads back as null in initView.
     */
    fun newInstance(booking: Booking?, msg: String): EditBookingFragment {
        val editBookingFragment = EditBookingFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable(EXTRA_EDIT_BOOKING_RESOURCE, booking)
        editBookingFragment.arguments = bundle

        return editBookingFragment
    }

    /**
     * Stores only the day-office extra, so the Booking key reads back as null in initView.
     */
    fun newInstance(dayOfficeBooking: DayOfficeBooking?, msg: String): EditBookingFragment {
        val editBookingFragment = EditBookingFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable(EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE, dayOfficeBooking)
        editBookingFragment.arguments = bundle

        return editBookingFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            arguments!!.getSerializable(BOOKING_FRAGMENT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_booking_main
    }

    /**
     * Binds the lateinit newBookingTabLayout; the private initView() below reads it, so this must
     * already have run or that access throws.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        newBookingTabLayout = view.findViewById(R.id.newBookingTabLayout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * This overload takes no parameters and is separate from the initView(view,
     * savedInstanceState) override.
     */
    private fun initView() {
        if(arguments != null) {
            booking = arguments?.getParcelable(EXTRA_EDIT_BOOKING_RESOURCE)
            dayOfficeBooking = arguments?.getParcelable(EXTRA_EDIT_DAYOFFICE_BOOKING_RESOURCE)
        }

        newBookingTabLayout.visibility = View.GONE

        // A Booking whose room code is missing from the local database leaves
        // bookingResourceFragment null, and the day-office branch is not tried.
        if (booking != null) {
            val oldBookingMRCheck = TecDatabase.getInstance().getMeetingRoomByRoomCode(booking!!.roomId)
            if (oldBookingMRCheck != null) {
                bookingResourceFragment = EditBookingMeetingRoomFragment().newInstance(booking!!, "") as BookingResourceBaseFragment?

            }

        } else if (dayOfficeBooking != null) {
            // If centreCode is null, the controller's city code stays unchanged; if no centre
            // matches, it is set to null.
            dayOfficeBooking?.centreCode?.let { centreCode ->
                val centre = TecDatabase.getInstance().getCentreByCentreCodeV2(centreCode)
                EditBookingHeaderController.getInstance().currentCityCode = centre?.cityCode
            }

            // The day-office editor is created even when the centre lookup found nothing.
            bookingResourceFragment = EditBookingDayOfficeFragment().newInstance(dayOfficeBooking!!, "") as BookingResourceBaseFragment
        }


        // Without a fragmentManager (fragment not attached) the transaction is skipped; replace
        // removes whatever fragment already sits in booking_container.
        bookingResourceFragment?.let {
            fragmentManager?.beginTransaction()
                ?.replace(R.id.booking_container, it)
                ?.commit()
        }
    }

    override fun onItemDetailsClick(resource: Resource) {
        TODO("not implemented")
    }

}
