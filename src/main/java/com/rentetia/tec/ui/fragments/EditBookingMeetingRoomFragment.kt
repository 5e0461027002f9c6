/*
 * Meeting-room editing fragment built on BookingMeetingRoomBaseFragment. newInstance stores a
 * Booking and onCreateView restores it. From its roomId, the overrides walk TecDatabase from room
 * code to meeting room, then to the centre (by new centre code) and to the city. getResourceData
 * limits the resource list to the booked room's centre, and getCityCode follows the same chain to
 * a city code.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.EditBookingHeaderView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

class EditBookingMeetingRoomFragment: BookingMeetingRoomBaseFragment() {

    private var booking: Booking? = null

    /**
     * Called on a throwaway instance; the booking goes under the literal key that onCreateView
     * reads back.
     */
    fun newInstance(booking: Booking, msg: String): EditBookingMeetingRoomFragment {
        val editBookingMeetingRoomFragment = EditBookingMeetingRoomFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable("EXTRA_EDIT_BOOKING_RESOURCE", booking)
        editBookingMeetingRoomFragment.arguments = bundle

        return editBookingMeetingRoomFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(arguments != null) {
            arguments?.apply {
                booking = arguments?.getParcelable("EXTRA_EDIT_BOOKING_RESOURCE")
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getResourceData(
            cityId: Int
            , homeCentreId: Int?
            , selectedCentreIds: List<Int>?
            , numOfGuest: Int
            , isVcBooking: Boolean
    ): LinkedHashMap<Centre, List<ResourceItem>> {
        //Fetch it from the DB
        val resourceData = LinkedHashMap<Centre, List<ResourceItem>>()

        // Holds at most one centre, the one containing the booked room.
        val existingBookingCentres = ArrayList<Centre>()
        // Both !! throw when no booking is set or the room code is unknown locally;
        // EditBookingFragment creates this fragment only after that room lookup has succeeded.
        val foundMeetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(this.getCurrentBooking()!!.roomId)
        val foundCentre = TecDatabase.getInstance().getCentreByNewCentreCode(foundMeetingRoom!!.newCentreCode)
        if (foundCentre != null) {
            existingBookingCentres.add(foundCentre)
        }

        // centreOrderHaspMap is base-class state, cleared on each call so that only centres
        // returned here keep an order entry.
        centreOrderHaspMap.clear()

        for (centre in existingBookingCentres) {
            val meetingRooms =
                TecDatabase.getInstance().getMeetingRoomByCentreCode(centre.newCode ?: "", isVcBooking)

            // A centre with no rooms is left out of both maps. For example, a centre with 3 rooms
            // gives order 0 and 3 ResourceItems, while 0 rooms gives an empty result.
            if(meetingRooms.size > 0) {
                // Every kept centre gets order 0, and at most one centre is kept.
                centreOrderHaspMap[centre.centreId] = 0

                val resourceList = ArrayList<ResourceItem>()
                for (meetingRoom in meetingRooms) {
                    resourceList.add(ResourceItem(meetingRoom))
                }

                // LinkedHashMap keeps centres in insertion order.
                resourceData[centre] = resourceList
            }
        }

        return resourceData
    }


    override fun getHeaderView(): EditBookingHeaderView {
        return EditBookingHeaderView(
                activity as Context,
                BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM,
                booking
        )
    }

    override fun getCityCode(): String {
        // Each failed lookup, or a null city code, leaves this empty string as the result;
        // booking!! throws if no booking was restored.
        var cityCode = ""
        val foundMeetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(booking!!.roomId)
        if(foundMeetingRoom != null) {
            val foundCentre = TecDatabase.getInstance().getCentreByNewCentreCode(foundMeetingRoom.newCentreCode)
            if(foundCentre != null) {
                val foundCity = TecDatabase.getInstance().getCityByCityId(foundCentre.cityId)
                if(foundCity != null) {
                    foundCity.code?.let { cityCode = it }
                }
            }
        }

        return cityCode
    }

    override fun getCurrentBooking(): Booking? {
        return booking
    }

    override fun onEntitlementClick(centreCode: String) { }

    override fun onWindowsCheckChanged(isChecked: Boolean) { }

    override fun showOnboardingScreen() { }

    /**
     * Null because this class holds a Booking, not a DayOfficeBooking.
     */
    override fun getDayOfficeBooking(): DayOfficeBooking? {
        return null
    }

    override fun fetchResourceAvailabilitiesWithEntitlement(cityId: Int) {
        // Not applicable
    }

    override fun fetchResourcePricings(cityId: Int) {
        // Not applicable
    }

    /**
     * Always 0; getCityCode is the override that resolves the city from the booking.
     */
    override fun getCityId(): Int {
        return 0
    }

}
