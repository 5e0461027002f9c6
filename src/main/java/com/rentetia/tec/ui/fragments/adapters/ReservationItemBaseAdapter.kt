/*
 * Turns a list of reservation items into RecyclerView rows of three kinds: events, ordinary
 * bookings and bookings in progress. getItemViewType picks the kind for each position, comparing a
 * booking's parsed start and end times with the clock through isBookingNow. onCreateViewHolder
 * then inflates the matching layout and wraps it in one of the nested holders, which only cache
 * their child views. setDataList and setCurrencyCode replace shared state and force a full rebind.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.model.ReservationItem.ReservationItemType
import com.rentetia.tec.utils.DateUtils

import java.text.ParseException
import java.util.Date

/**
 * Open so subclasses can extend it; the listener is kept private, so subclasses reach it only
 * through their own constructor parameter.
 */
open class ReservationItemBaseAdapter(private val reservationAdapterListener: ReservationAdapterListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's list by reference, since setDataList assigns it without copying, so
     * changing that list elsewhere without a notify call leaves rows out of step with
     * getItemCount.
     */
    protected var myDataset: List<ReservationItem> = ArrayList()
    /**
     * Never null, because setCurrencyCode maps null to an empty string.
     */
    private var currencyCode: String = ""
    private val MEETING_ROOM_TYPE = 1
    private val HOT_DESK_TYPE = 4


    /**
     * Replaces the whole data set and redraws every row; no per-item change events are sent.
     */
    fun setDataList(dataSet: List<ReservationItem>) {
        myDataset = dataSet
        notifyDataSetChanged()
    }

    fun setCurrencyCode(currencyCode: String?) {
        this.currencyCode = currencyCode ?: ""
        notifyDataSetChanged()
    }

    /**
     * View types are ReservationItemType ordinals, and onCreateViewHolder compares against the
     * same ordinals, so the two stay consistent. A BOOKING row with a non-null booking running
     * now, such as a 10:00 to 11:00 booking seen at 10:30, gets CURRENT_BOOKING's ordinal. A null
     * booking, or one outside its window, stays BOOKING, and every other type returns its own
     * ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        val myDataSetElem = myDataset[position]
        Log.d("onCreateViewHolder", "onCreateViewHolder: " + position + " -> " + myDataSetElem.reservationItemType)
        when(myDataSetElem.reservationItemType) {
            ReservationItemType.EVENT -> return ReservationItemType.EVENT.ordinal
            ReservationItemType.BOOKING -> {
                val currBooking = myDataSetElem.booking
                // The check runs each time RecyclerView asks for the view type and uses the
                // application context for the date format, so the result is not stored with the
                // item.
                if (currBooking != null && isBookingNow(TecApplication.APP.applicationContext, currBooking)) {
                    return ReservationItemType.CURRENT_BOOKING.ordinal
                }
                return ReservationItemType.BOOKING.ordinal
            }
            else -> {}
        }

        return myDataSetElem.reservationItemType.ordinal
    }


    // Provide a new view holder, inflate the right view based on the viewType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.d("onCreateViewHolder", "onCreateViewHolder: $viewType")
        // Each layout root is cast to LinearLayout, so these layouts must have a LinearLayout root
        // or creation fails with ClassCastException; false leaves attaching the view to
        // RecyclerView.
        if (viewType == ReservationItemType.BOOKING.ordinal) {
            val linearLayout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_past_reservation, parent, false) as LinearLayout
            return BookingViewHolder(linearLayout)
        }

        //Current booking holder
        else if (viewType == ReservationItemType.CURRENT_BOOKING.ordinal) {
            val linearLayoutCurrent = LayoutInflater.from(parent.context).inflate(R.layout.list_item_current_reservation, parent, false) as LinearLayout
            return CurrentBookingViewHolder(linearLayoutCurrent)
        } else if (viewType == ReservationItemType.EVENT.ordinal) {
            val eventLayout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_event_past_reservation, parent, false) as LinearLayout
            return EventViewHolder(eventLayout)
        }

        // Any view type other than the three above, for example the ordinal of another
        // ReservationItemType, falls back to the past-reservation booking layout.
        val linearLayout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_past_reservation, parent, false) as LinearLayout
        return BookingViewHolder(linearLayout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    /**
     * return true if current date is after booking start date and current date is before booking end date
     */
    private fun isBookingNow(context: Context, booking: Booking): Boolean {
        // Both booking dates are parsed with the same hour-level API format taken from DateUtils
        // for this context.
        val format = DateUtils.getApiFormatWithHours(context)
        var startDate: Date? = null
        var endDate: Date? = null

        try {
            startDate = format.parse(booking.startDate)
            endDate = format.parse(booking.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }

        val currentDate = Date()
        // Both comparisons are strict, so a booking exactly at its start or end time is not
        // current. If either date fails to parse, the booking is reported as not current.
        return currentDate.time > startDate!!.time && currentDate.time < endDate!!.time
    }

    /**
     * Reads the current data list, so the count is zero until setDataList supplies items.
     */
    override fun getItemCount(): Int {
        return myDataset.size
    }

    /**
     * Callbacks for the edit, cancel and more-details actions, each given the affected item; this
     * class only stores the listener.
     */
    interface ReservationAdapterListener {
        fun onEditBookingClick(reservationItem: ReservationItem)
        fun onCancelBookingClick(reservationItem: ReservationItem)
        fun onMoreDetailsClick(reservationItem: ReservationItem)
    }

    /**
     * Holders look up their child views once at creation so binding does not repeat findViewById;
     * an id missing from the inflated layout makes a non-null property fail during construction.
     */
    class EventViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val eventType: TextView = view.findViewById(R.id.reservation_type)
        val eventCity: TextView = view.findViewById(R.id.reservation_city)
        val eventName: TextView = view.findViewById(R.id.reservation_name)
        val eventTime: TextView = view.findViewById(com.tec.tec.R.id.event_time)
        val eventDay: TextView = view.findViewById(R.id.reservation_day)
        val eventMonth: TextView = view.findViewById(R.id.reservation_month)
        val eventYear: TextView = view.findViewById(R.id.reservation_year)

        val moreDetails: TextView = view.findViewById(R.id.reservation_more_details)
    }

    /**
     * Built only for the current-reservation layout, whose ids differ from the past layout's.
     */
    class CurrentBookingViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val currentBookingType: TextView = view.findViewById(R.id.upcoming_header_type)
        val currentBookingTitle: TextView = view.findViewById(R.id.upcoming_header_title)
        val currentBookingDay: TextView = view.findViewById(R.id.upcoming_header_day)
        val currentBookingMonth: TextView = view.findViewById(R.id.upcoming_header_month)
        val currentBookingTime: TextView = view.findViewById(R.id.upcoming_header_time)
        val currentBookingDesc: TextView = view.findViewById(R.id.loading_message)

        val currentBookingExtendOption: TextView = view.findViewById(R.id.upcoming_header_extend)
    }


    /**
     * Used for BOOKING rows and as the fallback for unknown view types, both with the
     * past-reservation layout.
     */
    class BookingViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val pastType: TextView = view.findViewById(R.id.reservation_type)
        val numberOfGuestLayout: LinearLayout = view.findViewById(R.id.upcoming_guests_layout)
        val numberOfSeat: TextView = view.findViewById(R.id.upcoming_guests)
    }
}
