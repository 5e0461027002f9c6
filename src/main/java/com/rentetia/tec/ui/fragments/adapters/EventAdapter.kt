/*
 * Shows events as a RecyclerView list sorted by start date, with one footer row always added after
 * the last event. setDataList and setCurrencyCode replace the adapter's state and redraw every
 * row. getItemViewType marks the position equal to the event count as the footer,
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills only event rows.
 * EventItemViewHolder parses the event's start and end strings into day, weekday, month and
 * time-range text, and reports row taps to the EventAdapterListener given to the adapter.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.model.db.EventTicket
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventAdapter(private val eventAdapterListener: EventAdapterListener) :
    RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    /**
     * Only setDataList replaces this list, and it always holds a sorted copy, so positions 0 until
     * size map straight to events.
     */
    private var myDataset: List<Event> = listOf()
    /**
     * The view type for the footer; it must differ from the default of 0 that
     * super.getItemViewType returns for event rows.
     */
    private val FOOTER_VIEW = 1
    private var currencyCode: String = ""

    interface EventAdapterListener {
        fun onRSVPClick(event: Event)
        fun onItemClick(event: Event)
        fun onMoreDetailsClick(event: Event)
    }

    fun setDataList(myDataset: List<Event>) {
        this.myDataset = myDataset.run {
            // sortedBy returns a new list, so the caller's list keeps its order. Start dates are
            // compared as text, which gives time order only while all of them use the same
            // fixed-width year-first format.
            sortedBy { it.startDate }
        }
        // The whole list may have changed, so every row is redrawn rather than a range.
        notifyDataSetChanged()
    }

    fun setCurrencyCode(currencyCode: String?) {
        this.currencyCode = currencyCode ?: ""
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits one past the last event: with 3 events, positions 0 to 2 are events and
        // position 3 is the footer.
        return if (position == myDataset.size) {
            FOOTER_VIEW
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {

        return when (viewType) {
            FOOTER_VIEW -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_footer, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_event, parent, false) as LinearLayout
                EventItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // Anything thrown while binding is printed here. The holder is then left as it was.
        try {
            when (holder) {
                is EventItemViewHolder -> {
                    // Only event rows reach this line, and their positions are below
                    // myDataset.size, so the index is in range.
                    holder.bindView(myDataset[position], eventAdapterListener)
                }
                is FooterViewHolder -> {

                }
                else -> {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // Always one more than the event count, for the footer: an empty list gives 1, a footer
        // only, and 4 events give 5.
        myDataset?.let { return if (it.isEmpty()) 1 else myDataset.size + 1 }
        return 0
    }

    /**
     * Counts events only, without the footer row that getItemCount adds.
     */
    val itemSize: Int get() {
        return myDataset.size
    }

    open class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : EventViewHolder(itemView) {
        init {
            // The empty listener makes the footer clickable, so a tap on it stops there and does
            // nothing.
            itemView.setOnClickListener { }
        }
    }

    class EventItemViewHolder(val view: ViewGroup) : EventViewHolder(view) {

        private val image: SimpleDraweeView = view.findViewById(R.id.event_image)
        private val eventTitle: TextView = view.findViewById(R.id.event_title)
        private val eventSubtitle: TextView = view.findViewById(R.id.event_subtitle)
        private val eventWeek: TextView = view.findViewById(R.id.event_week)
        private val eventDay: TextView = view.findViewById(R.id.event_day)
        private val eventMonth: TextView = view.findViewById(R.id.event_month)
        private val eventTime: TextView = view.findViewById(R.id.event_time)
        fun bindView(
            event: Event,
            eventAdapterListener: EventAdapterListener
        ) {
            val context = itemView.context
            // The listener is set again on every bind, so a recycled row reports the event it
            // shows now and not an earlier one.
            itemView.setOnClickListener {
                eventAdapterListener.onItemClick(event)
            }
            image.setImageURI(event.imageUrl)
            // A null name or the literal text "null" gives a blank subtitle instead of showing
            // that word.
            val eventNameStr: String = if (event.name == null || event.name == "null") ""
            else event.getDisplayName()

            var eventCategoryString = ""
            if (eventCategoryString == "General") {
                eventCategoryString = when {
                    Locale.getDefault().language == Locale("in").language -> "Umum"
                    Locale.getDefault().language == Locale("ja").language -> "概略" // In Japanese
                    Locale.getDefault().language == Locale("ko").language -> "일반" // In Korean
                    Locale.getDefault().toString() == "zh_CN" -> "一般活动" // In Chinese
                    Locale.getDefault().toString() == "zh_TW" -> "一般" // In Chinese
                    else -> eventCategoryString
                }
            }
            eventTitle.visibility = View.GONE
            eventTitle.text = eventCategoryString

            eventSubtitle.text = eventNameStr

            var eventStartTime: Date? = null
            var eventEndTime: Date? = null
            // The pattern has no time zone, so the strings are read as times in the device's
            // default zone.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            try {
                // If the end string fails to parse, the start time is already set and the row is
                // still filled. If the start string fails, both times stay null.
                eventStartTime = simpleDateFormat.parse(event.startDate)
                eventEndTime = simpleDateFormat.parse(event.endDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Recycled holders keep the text of their earlier event, so the four date fields are
            // cleared before returning early.
            if (eventStartTime == null) {
                eventDay.text = ""
                eventWeek.text = ""
                eventMonth.text = ""
                eventTime.text = ""
                return
            }
            val calendar = Calendar.getInstance()
            calendar.time = eventStartTime

            val day = calendar.get(Calendar.DAY_OF_MONTH)
            eventDay.text = "$day"

            val locale = eventMonth.context.resources.configuration.locale
            // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, and months from 0 for
            // January, so a start on the 5th of March gives day 5, month 2 and the weekday number
            // for that date. These numbers are passed on unchanged to DateUtils together with the
            // locale of the view's configuration.
            val week = DateUtils.getShortWeekForInt(calendar.get(Calendar.DAY_OF_WEEK), locale)
            eventWeek.text = week
            eventMonth.text = DateUtils.getShortMonthForInt(calendar.get(Calendar.MONTH), locale)

            // The stored "is_24" flag picks a 24-hour or a 12-hour clock and defaults to 12-hour
            // when unset.
            val is24 = SharedPrefUtils.getBoolean("is_24", false)
            val timeString = String.format(
                eventTime.context.getString(R.string.upcoming_time_format),
                DateUtils.getHourString(context, eventStartTime, is24),
                DateUtils.getHourString(context, eventEndTime, is24)
            )
            // The weekday label is put before the formatted range, giving text such as "Mon, "
            // followed by the start and end hours.
            eventTime.text = "$week" + ", " + timeString


            val tickets = event.tickets
            if (tickets != null) {
                for (eventTicket in tickets) {
                    if (isTicketAvailable(context, eventTicket)) {
                        eventTicket.availableQuantity
                    }
                }
            }
        }

        /**
         * True only when now lies strictly between the sale start and sale end. If either date
         * fails to parse, it stays null and the result is false.
         */
        private fun isTicketAvailable(context: Context, ticket: EventTicket): Boolean {
            val format = DateUtils.getApiFormatWithHours(context)
            val currentDate = Date()
            var startDate: Date? = null
            var endDate: Date? = null
            try {
                startDate = format.parse(ticket.saleStartDate)
                endDate = format.parse(ticket.saleEndDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return startDate != null && endDate != null &&
                currentDate.time > startDate.time && currentDate.time < endDate.time
        }
    }
}
