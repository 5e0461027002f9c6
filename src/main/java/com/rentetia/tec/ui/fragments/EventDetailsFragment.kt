/*
 * Shows one event's details: image, name, description, date and time, address with a map link,
 * seat counts, a register button and, for events the user is registered for, a pager of their
 * tickets. A caller builds the fragment through newInstance, which puts either a parcelable Event
 * or an event id into the arguments. onCreateView binds the ticket views, and onViewCreated reads
 * the arguments into the event and eventId fields. On every resume, a held event is drawn at once
 * by updateEventDetails and then fetchData requests fresh details, replacing the event field and
 * drawing again on success. updateEventDetails relies on the lateinit views, so it can only run
 * after onCreateView.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Attendee
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.model.db.EventTicket
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.activities.EventDetailsActivity
import com.rentetia.tec.ui.activities.EventMapActivity
import com.rentetia.tec.ui.activities.EventWebviewActivity
import com.rentetia.tec.ui.customviews.AvenirButton
import com.rentetia.tec.ui.customviews.CustomWrapHeightViewPager
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.EventAttendeeAdapter
import com.rentetia.tec.ui.fragments.adapters.MyEventTicketsPagerAdapter
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EventDetailsFragment : BaseFragment(), MyEventTicketsPagerAdapter.MyEventTicketsPagerAdapterListener {

    /**
     * Argument keys. They are instance vals, so newInstance, itself a member, reads them from
     * whichever instance it is called on.
     */
    private val EVENT_DETAILS_EVENT = "EVENT_DETAILS_EVENT"
    private val EVENT_DETAILS_EVENT_ID = "EVENT_DETAILS_EVENT_ID"

    private var event: Event? = null
    private var eventId = ""
    private var isRegisteredEvent = false
    private lateinit var ticketSection: LinearLayout
    private lateinit var ticketViewPager: CustomWrapHeightViewPager
    private lateinit var eventTicketIndicator: TabLayout
    private lateinit var registerEventButton: AvenirButton

    /**
     * Rebuilt empty on each updateEventDetails call; loadAttendees fills it through setItems.
     */
    private var adapter: EventAttendeeAdapter? = null
    private var tickets: ArrayList<EventReservation>? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // empty
    }

    /**
     * Names the same layout that onCreateView inflates itself.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_event_details
    }

    /**
     * Builds a new fragment rather than configuring this one; the Event travels as a Parcelable
     * under EVENT_DETAILS_EVENT.
     */
    fun newInstance(event: Event): EventDetailsFragment {
        val f = EventDetailsFragment()
        val b = Bundle()
        b.putParcelable(EVENT_DETAILS_EVENT, event)
        f.arguments = b
        return f
    }

    fun newInstance(event: Event,
                    isRegistered: Boolean): EventDetailsFragment {
        val f = EventDetailsFragment()
        val b = Bundle()
        b.putParcelable(EVENT_DETAILS_EVENT, event)
        // The registered flag is set as a field of the new instance, not put in the arguments
        // Bundle.
        f.isRegisteredEvent = isRegistered
        f.arguments = b
        return f
    }

    /**
     * Only the id is stored, so event stays null and onResume goes straight to fetchData.
     */
    fun newInstance(eventId: String): EventDetailsFragment {
        val f = EventDetailsFragment()
        val b = Bundle()
        b.putSerializable(EVENT_DETAILS_EVENT_ID, eventId)
        f.arguments = b
        return f
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        val view = inflater.inflate(R.layout.fragment_event_details,
                container,
                false)
        ticketSection = view.findViewById(R.id.event_ticket_container)
        ticketViewPager = view.findViewById(R.id.event_ticket_viewpager)
        eventTicketIndicator = view.findViewById(R.id.event_tickets_indicator)
        registerEventButton = view.findViewById(R.id.registerEventButton)
        return view
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id was stored with putSerializable, but a String value reads back through getString;
        // a missing key gives the empty string.
        eventId = arguments?.getString(EVENT_DETAILS_EVENT_ID) ?: ""
        event = arguments?.getParcelable(EVENT_DETAILS_EVENT)
        // Links the indicator tabs to the ticket pager so they follow page changes and the
        // adapter's page count.
        eventTicketIndicator.setupWithViewPager(ticketViewPager)

    }

    private fun fetchData() {
        // The request uses the id of the held event; on success the response replaces the field,
        // and the view is redrawn only when it is not null.
        ApiController.getInstance().getEventDetails(event?.eventId ?: "", object : ApiCallback<Event> {
            override fun success(aEvent: Event?) {
                Log.d(this::class.java.name, "getEventDetails: ${aEvent} vs ${eventId} vs ${event.toString()}")
                event = aEvent
                if (event != null) {
                    updateEventDetails(event!!)
                }
            }

            // The error dialog needs the fragment attached, since activity is dereferenced with !!,
            // so it is skipped when the callback arrives after the fragment has left.
            override fun failure(apiError: ApiError?) {
                if (!isAdded) return
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.error))
                bundle.putString("message", apiError?.getErrorMessage(activity!!) ?: "")
                val genericDialog = GenericDialog()
                genericDialog.arguments = bundle
                genericDialog.show(activity!!.supportFragmentManager,
                        javaClass.name)
            }
        })
    }

    @Suppress("NAME_SHADOWING")
    private fun updateEventDetails(aEvent: Event) {
        // The image view is given the URL only when it is present and non-empty, so otherwise it
        // keeps whatever the layout set.
        if (aEvent.imageUrl != null && aEvent.imageUrl != "") {
            (requireView().findViewById<View>(R.id.event_image) as SimpleDraweeView).setImageURI(aEvent.imageUrl)
        }
        var category: String = ""
        if ("General" == category) {
            if (Locale.getDefault().language == Locale("in").language) {
                category = "Umum"
            } else if (Locale.getDefault().language == Locale("ja").language) {
                category = "概略"
            } else if (Locale.getDefault().language == Locale("ko").language) {
                category = "일반"
            } else if (Locale.getDefault().toString() == "zh_CN") {
                category = "一般活动"
            } else if (Locale.getDefault().toString() == "zh_TW") {
                category = "一般"
            }
        }
        requireView().findViewById<RegularTextView>(R.id.eventTitle).visibility = View.GONE
        requireView().findViewById<RegularTextView>(R.id.eventTitle).text = category
        (requireView().findViewById<View>(R.id.eventSubtitle) as HeaderTextView).text = aEvent.name
        // event description
        if (aEvent.description != null && aEvent.description != "null") {
            (requireView().findViewById<View>(R.id.event_description) as RegularTextView).text = aEvent.description
        }
        // Time and date
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        var startDate: Date? = null
        var endDate: Date? = null
        // Both dates share one try block: if the start fails to parse, the end is never attempted,
        // and if only the end fails, startDate is set while endDate stays null.
        try {
            startDate = dateFormat.parse(aEvent.startDate)
            endDate = dateFormat.parse(aEvent.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        var strDate = ""
        var strTime = ""
        // Date and time are written only when the start parsed. The end hour is formatted from
        // endDate as it stands, and the 12- or 24-hour choice comes from the "is_24" preference,
        // false by default.
        if (startDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = startDate
            strDate = SimpleDateFormat(getString(R.string.date_format_without_year)).format(startDate)
            val is24 = SharedPrefUtils.getBoolean("is_24", false)
            strTime = String.format(
                    context!!.getString(R.string.upcoming_time_format),
                    DateUtils.getHourString(context!!, startDate, is24),
                    DateUtils.getHourString(context!!, endDate, is24))
            (requireView().findViewById<View>(R.id.event_time) as RegularTextView).text = strTime
            (requireView().findViewById<View>(R.id.event_date) as RegularTextView).text = "$strDate | $strTime"
        }
        (requireView().findViewById<View>(R.id.event_location_address) as RegularTextView).text = aEvent.address?.getFormattedFullAddress()
        requireView().findViewById<RegularTextView>(R.id.event_location_address).setSafeOnClickListener {
            val intent = Intent(context, EventMapActivity::class.java)
            // Coordinates arrive as strings; if either is missing or doesn't parse as a Double,
            // the click does nothing and no map screen opens.
            val latitude = aEvent.address?.latitude?.toDoubleOrNull()
            val longitude = aEvent.address?.longitude?.toDoubleOrNull()
            if (latitude == null || longitude == null) return@setSafeOnClickListener
            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)
            activity?.startActivity(intent)
        }

        // Seats are totalled only over tickets whose sale window contains the current time.
        // Example: ticket A on sale with 50 total and 20 available, ticket B whose sale has ended
        // with 30 total and 30 available, gives totalSeat 50 and totalSeatLeft 20. The attendee
        // line then shows 30 of 50, and the plural shows 20 left.
        var totalSeat = 0
        var totalSeatLeft = 0
        val eventTickets = aEvent.tickets
        if (eventTickets != null && eventTickets.size > 0) {
            var ticket: EventTicket
            for (i in eventTickets.indices) {
                ticket = eventTickets[i]
                if (activity?.let { isTicketAvailable(it, ticket) }!!) {
                    totalSeatLeft += ticket.availableQuantity
                    totalSeat += ticket.totalQuantity
                }
            }
        }
        val seatLeft = resources.getQuantityString(
                R.plurals.seat_left, totalSeatLeft, totalSeatLeft)
        (requireView().findViewById<View>(R.id.event_seats_count) as RegularTextView).text =
                resources.getString(R.string.event_num_of_attendees, totalSeat - totalSeatLeft, totalSeat)
        (requireView().findViewById<View>(R.id.event_attending_seats_count) as RegularTextView).text = seatLeft.toLowerCase()
        // Registering logs the analytics event first and then opens the web view screen with the
        // whole Event as an extra.
        registerEventButton.setOnClickListener {
            mixpanelEventDetailsRegistered(aEvent)
            val intent = Intent(activity, EventWebviewActivity::class.java)
            intent.putExtra(EventDetailsActivity.EXTRAS_EVENT, aEvent)
            startActivity(intent)
        }
        // post defers the check until after layout, when lineCount is known; a label that wraps
        // onto two or more lines is shrunk to 9sp.
        registerEventButton.post {
            if (registerEventButton.lineCount > 1) {
                registerEventButton.textSize = 9f
            }
        }
        adapter = EventAttendeeAdapter(ArrayList())
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.event_attendings_rv).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.event_attendings_rv).adapter = adapter
        // For a registered event, the reservations come from the local database by event id. The
        // indicator is shown only when there is more than one reservation, and nothing here runs
        // when the event has no id.
        if (isRegisteredEvent) {
            aEvent.eventId?.let {
                // Get tickets
                val eventTicketList = TecDatabase.getInstance().getEventReservationListByEventId(it)
                val adapter = MyEventTicketsPagerAdapter(aEvent,
                        eventTicketList,
                        context!!,
                        this)
                ticketViewPager.adapter = adapter
                eventTicketIndicator.visibility = if (eventTicketList.size > 1) View.VISIBLE else View.GONE
                ticketSection.visibility = View.VISIBLE
                registerEventButton.text = resources.getString(R.string.event_add_more_ticket)
            }
        } else {
            ticketSection.visibility = View.GONE
            registerEventButton.text = resources.getString(R.string.event_im_going)
        }
    }

    /**
     * True only when the current time lies strictly inside the sale window. Example: sale from
     * 10:00 to 18:00 gives true at 12:00 and false at exactly 18:00. A date that fails to parse,
     * or is null, makes the ticket count as unavailable.
     */
    private fun isTicketAvailable(context: Context,
                                  ticket: EventTicket): Boolean {
        val dateFormat = DateUtils.getApiFormatWithHours(context)
        val now = Date()
        var startDate: Date? = null
        var endDate: Date? = null
        try {
            startDate = dateFormat.parse(ticket.saleStartDate)
            endDate = dateFormat.parse(ticket.saleEndDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return startDate != null && endDate != null && now.time > startDate.time && now.time < endDate.time
    }

    /**
     * Collects the fields sent with the RSVP click: display name, raw start date string, tickets
     * left, city name from the local database (empty when the city or its name is missing) and a
     * category label.
     */
    private fun mixpanelEventDetailsRegistered(aEvent: Event) {
        val clientInfo = UserController.getInstance().currentClientInfo
        Log.d(javaClass.name, "UserController.getInstance().currentClientInfo: $clientInfo")
        val country = aEvent.address?.city
        val eventName = aEvent.getDisplayName()
        val eventDatetimeString = aEvent.startDate
        DateUtils.getApiFormatWithHours(activity!!).parse(eventDatetimeString)

        val seatLeft = aEvent.getTicketLeft()
        var cityName: String? = ""
        val cityInfo = TecDatabase.getInstance().getCityByCityId(aEvent.cityId)
        if (cityInfo != null && cityInfo.name != null) {
            cityName = cityInfo.name
        }
        var eventCategory: String? = ""
        val categoryId = aEvent.categoryId
        // Category ids map to fixed English labels, e.g. "110" gives "Food & Drink"; any other id,
        // null included, gives "All categories".
        when (categoryId) {
            "101" -> eventCategory = "Business & Professional"
            "107" -> eventCategory = "Health & Wellness"
            "110" -> eventCategory = "Food & Drink"
            "116" -> eventCategory = "Seasonal & Holiday"
            "199" -> eventCategory = "Other"
            else -> eventCategory = "All categories"
        }
        Mixpanel.getInstance().clickEventRSVP(eventName, eventDatetimeString ?: "", seatLeft, cityName ?: "", eventCategory)
    }

    override fun onViewOtherEvents(event: Event) {
        TODO("Not yet implemented")
    }

    /**
     * Fetches the attendees for an event and hands the response items to the current adapter. A
     * null response or null item list leaves the list unchanged, and a failure shows the same
     * error dialog as fetchData, only while attached.
     */
    private fun loadAttendees(eventId: String) {
        ApiController.getInstance().getEventAttendeesInfo(eventId, object : ApiCallback<FacilityResponse<Attendee>> {
            override fun success(attendeeResponse: FacilityResponse<Attendee>?) {
                val attendees = attendeeResponse?.items
                if (attendees != null) {
                    adapter?.setItems(attendees)
                }
            }

            override fun failure(apiError: ApiError?) {
                if (!isAdded) return
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.error))
                bundle.putString("message", apiError?.getErrorMessage(activity!!) ?: "")
                val genericDialog = GenericDialog()
                genericDialog.arguments = bundle
                genericDialog.show(activity!!.supportFragmentManager,
                        javaClass.name)
            }
        })
    }

    /**
     * Each resume redraws from the held event right away, so the screen isn't blank while the
     * network refresh in fetchData is pending.
     */
    override fun onResume() {
        super.onResume()
        Log.d(this::class.java.name, "getEventDetails: ${event}")
        if (event != null) {
            Log.d(this::class.java.name, "getEventDetails: toString(): ${event}")
            updateEventDetails(event!!)
            fetchData()
        } else if (eventId != null) {
            fetchData()
        }
    }
}
