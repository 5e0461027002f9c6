/*
 * Supplies a ViewPager with one page per reservation in tickets, each page showing its place in
 * the list, a QR code and the order number. instantiateItem inflates and attaches each page and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view from the container.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.google.zxing.EncodeHintType
import com.rentetia.tec.R
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.db.Event

import java.text.SimpleDateFormat
import java.util.Locale

import net.glxn.qrgen.android.QRCode

class MyEventTicketsPagerAdapter(private val event: Event,
                                 private val tickets: ArrayList<EventReservation>,
                                 private val context: Context,
                                 private val myEventTicketsPagerAdapterListener: MyEventTicketsPagerAdapterListener): PagerAdapter() {

    interface MyEventTicketsPagerAdapterListener {
        fun onViewOtherEvents(event: Event)
    }

    /**
     * The page count is read straight from the list given at construction, so the pager only sees
     * changes to that list after notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return tickets.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    @SuppressLint("SimpleDateFormat")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val (orderID, status, title, eventID, eventTicketID, qrCode, author) = tickets[position]
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        val inflater = LayoutInflater.from(container.context)
        val layout = inflater.inflate(R.layout.item_event_ticket, container, false) as ViewGroup
        
        // Settings text ticket
        val ticket: TextView = layout.findViewById(R.id.tickets_count)
        // Shows a one-based index against the total: position 0 of 3 tickets passes 1 and 3 to the
        // format string.
        ticket.text = String.format(context.getString(R.string.ticket_count_format), position + 1, tickets.size)

        // A reservation without a QR value keeps whatever image the layout declares.
        if (qrCode != null) {
            val encoder = QRCode.from(qrCode)
                    .withHint(EncodeHintType.MARGIN, 0)
            val bmp = encoder.bitmap()
            layout.findViewById<ImageView>(R.id.qr_code).setImageBitmap(bmp)
        }

        layout.findViewById<TextView>(R.id.number_order).text = "#$orderID"

        container.addView(layout, 0)

        // Return
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}
