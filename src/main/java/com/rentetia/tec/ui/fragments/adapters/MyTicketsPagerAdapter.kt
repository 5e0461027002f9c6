/*
 * Supplies a ViewPager with one page per reservation, each showing the ticket's place in the list,
 * its QR code, title and order number. Each page also shows details of the event passed to the
 * constructor: date and hours, address and description. Three buttons are wired on each page: one
 * hands the event back to the listener, one opens a prefilled calendar editor and one opens
 * EventMapActivity at the event's coordinates. Pages are keyed by their own view, which
 * isViewFromObject matches by identity and destroyItem removes from the container.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.rentetia.tec.R
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.activities.EventMapActivity
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.glxn.qrgen.android.QRCode

class MyTicketsPagerAdapter(private val event: Event,
                            private val tickets: ArrayList<EventReservation>,
                            private val context: Context,
                            private val myTicketsPagerAdapterListener: MyTicketsPagerAdapterListener
                            ): PagerAdapter() {

    interface MyTicketsPagerAdapterListener {
        fun onViewOtherEvents(event: Event)
    }

    override fun getCount(): Int {
        return tickets.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Titles come from each reservation, so they can differ per page even though every page shows
     * the same adapter event.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return tickets[position].name
    }

    @SuppressLint("SimpleDateFormat")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The last component is named event and shadows the constructor property. A bare event
        // below means this reservation's component, while this.event means the event given to the
        // adapter.
        val (orderID, status, title, eventID, eventTicketID, qrCode, event) = tickets[position]

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        val inflater = LayoutInflater.from(container.context)
        val layout = inflater.inflate(R.layout.my_ticket_item, container, false) as ViewGroup
        
        // Settings text ticket
        val ticket: TextView = layout.findViewById(R.id.tickets_count)
        ticket.text = String.format(context.getString(R.string.ticket_count_format), position + 1, tickets.size)

        // No margin hint is set here, so the library's default border is kept; a null QR value
        // leaves the layout's image unchanged.
        if (qrCode != null) {
            val encoder = QRCode.from(qrCode)
            val bmp = encoder.bitmap()
            layout.findViewById<ImageView>(R.id.qr_code).setImageBitmap(bmp)
        }

        // Without a title the layout's own text stays in place.
        if (title != null){
            layout.findViewById<TextView>(R.id.name).text = title
        }

        layout.findViewById<TextView>(R.id.event_name).text = event.name

        var startDate: Date? = null
        var endDate: Date? = null
        // If the start fails to parse, the end is never tried. Either failure leaves that date
        // null and the page still builds.
        try {
            startDate = simpleDateFormat.parse(this.event.startDate)
            endDate = simpleDateFormat.parse(this.event.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val startDateFormat = SimpleDateFormat(context.resources.getString(R.string.date_format_without_year), Locale.getDefault())
        // An unparsed start date gives an empty date line.
        val start_date = startDate?.let { startDateFormat.format(it) } ?: ""
        val timeFormat = SimpleDateFormat("h:mma", Locale.getDefault())

        val start_time = startDate?.let { timeFormat.format(it) } ?: ""
        val end_time = endDate?.let { timeFormat.format(it) } ?: ""

        // The 24-hour choice is read from shared preferences each time a page is built, defaulting
        // to false. Both hour strings then fill upcoming_time_format.
        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        var hours = String.format(context.resources.getString(R.string.upcoming_time_format),
                DateUtils.getHourString(context, startDate, is24),
        DateUtils.getHourString(context, endDate, is24))

        // The date and the hour range share one text view, on two lines.
        var dateHourEvent = "$start_date\n$hours"

        layout.findViewById<TextView>(com.tec.tec.R.id.event_date).text = dateHourEvent
        // The adapter's event must have an address here, since !! throws when it is null.
        layout.findViewById<TextView>(R.id.event_location).text = this.event.address!!.formattedFullAddress
        layout.findViewById<TextView>(R.id.number_order).text = "#$orderID"

        layout.findViewById<TextView>(R.id.summary_event).text = this.event.description

        // Passes the adapter's event to the listener, not the reservation's component.
        layout.findViewById<TextView>(R.id.view_events).setOnClickListener {
            myTicketsPagerAdapterListener.onViewOtherEvents(this.event)
        }

        layout.findViewById<TextView>(R.id.add_to_calendar).setOnClickListener {
            // The dates are parsed again when the button is clicked, with a new formatter, rather
            // than reusing the values computed for the page.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            var beginTm: Date? = null
            var endTm: Date? = null
            try {
                beginTm = simpleDateFormat.parse(this.event.startDate)
                endTm = simpleDateFormat.parse(this.event.endDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // ACTION_EDIT with the calendar event item type asks a calendar app to open a new,
            // prefilled event. The begin and end times are given in epoch milliseconds.
            val intent = Intent(Intent.ACTION_EDIT)
            intent.setType("vnd.android.cursor.item/event")
            // Unparsable dates fall back to 0
            intent.putExtra( CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTm?.time ?: 0L )
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false );
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTm?.time ?: 0L )
            intent.putExtra(CalendarContract.Events.TITLE, this.event.name)

            context.startActivity(intent)
        }

        layout.findViewById<TextView>(R.id.view_map).setOnClickListener {
            val intent = Intent(context, EventMapActivity::class.java)

            // Coordinates are held as text. If either one is missing or is not a number, the click
            // does nothing.
            val latitude = this.event.address?.latitude?.toDoubleOrNull()
            val longitude = this.event.address?.longitude?.toDoubleOrNull()
            if (latitude == null || longitude == null) return@setOnClickListener
            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)

            context.startActivity(intent)
        }

        container.addView(layout, 0)

        // Return
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}
