/*
 * Shows the user's bookings as two pager tabs, upcoming and past, each a reservation list
 * fragment, plus a button that starts a new booking and the community search bar callbacks. The
 * view fields set in initView must exist before onViewCreated runs, which then builds the tabs and
 * wires the button. Both list fragments get this fragment as their ReservationItemListener, so
 * taps on their items come back to onItemDetailsClick and the edit and extend handlers. Each tap
 * is logged to Mixpanel by kind and period, then opens a detail activity or, for events, a ticket
 * fragment. A RESULT_OK from any activity started here refreshes the upcoming list.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.DiscourseActivity
import com.rentetia.tec.ui.activities.EditBookingActivity
import com.rentetia.tec.ui.activities.HelpDeskActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.CommunitySearchView
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.ReservationTabPagerAdapter
import com.rentetia.tec.ui.listener.ReservationItemListener
import com.rentetia.tec.utils.DateUtils
import java.text.ParseException
import java.util.Date

class BookingMainFragment : MainFragment(), CommunitySearchView.CommunitySearchViewListener, ReservationItemListener {
    /**
     * Key under which newInstance stores its message in the arguments Bundle and onCreate reads it
     * back.
     */
    private val BOOKING_MAIN_FRAGMENT = "BookingMainFragment"
    /**
     * Order here sets the pager page order: index 0 is upcoming and 1 is past, which matches the
     * tab positions checked in the tab listener and the ReservationTabSection indices.
     */
    private val fragmentList = ArrayList<ReservationEventBaseFragment>()

    private lateinit var tabLayout: TabLayout
    private lateinit var reservationViewPager: CustomViewPager
    private lateinit var newBookingButton: ExtendedFloatingActionButton

    /**
     * Built in initTab from fragmentList; the pager shows its pages in list order.
     */
    private lateinit var adapter: ReservationTabPagerAdapter<ReservationEventBaseFragment>

    /**
     * Kept apart from fragmentList so onActivityResult can refresh the upcoming list directly;
     * reading it before initTab runs throws UninitializedPropertyAccessException.
     */
    private lateinit var upcomingBookingFragment: ReservationEventBaseFragment
    private lateinit var pastBookingFragment: ReservationEventBaseFragment

    /**
     * Index values 0 and 1 match the page positions fragmentList gives the pager.
     */
    enum class ReservationTabSection(val index: Int, val sectionName: String) {
        UPCOMING(0, "Upcoming"),
        PAST(1, "Past")
    }

    /**
     * Called on an instance, but it builds and returns a separate fragment; the receiver's own
     * state is not used.
     */
    fun newInstance(msg: String): BookingMainFragment {
        val fragment = BookingMainFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_MAIN_FRAGMENT, msg)
        fragment.arguments = bundle
        return fragment
    }

    override fun getLayoutId() = R.layout.fragment_main_booking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            arguments!!.getSerializable(BOOKING_MAIN_FRAGMENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The lateinit views used below (newBookingButton, the tab layout and the pager inside
     * initTab) must already be assigned by initView, or this throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CommunitySearchView>(R.id.communitySearchView).setListener(this)
        
        initTab()

        // Starts the new-booking flow from this fragment, so the result comes back to this
        // fragment's onActivityResult, where RESULT_OK refreshes the upcoming list.
        newBookingButton.setOnClickListener {
            Mixpanel.getInstance().clickBookingNew()
            val intent = Intent(activity, NewBookingActivity::class.java)
            startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        }
    }

    private fun initTab() {
        // Passing this as the listener is how item taps in either list reach onItemDetailsClick,
        // onEditBookingClick and onExtendBookingClick.
        upcomingBookingFragment = ReservationUpcomingEventFragment().newInstance(this)
        pastBookingFragment = ReservationPastEventFragment().newInstance(this)

        // Clearing first keeps a second initTab call, such as after the view is recreated, from
        // adding duplicate pages.
        fragmentList.clear()
        fragmentList.add(upcomingBookingFragment)
        fragmentList.add(pastBookingFragment)
        // Needs the fragment to be attached: activity!! throws NullPointerException when it is
        // detached.
        adapter = ReservationTabPagerAdapter(activity!!.supportFragmentManager, fragmentList)

        //hookup ViewPager and TabLayout
        reservationViewPager.adapter = adapter
        // Swiping the pager moves the selected tab; the listener added below does the reverse, so
        // tabs and pages stay in step in both directions.
        reservationViewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Position 0 is logged as Upcoming and 1 as Past; any other position is not
                    // logged but still moves the pager.
                    0 -> Mixpanel.getInstance()
                        .clickBookingType(Mixpanel.BookingType.Upcoming, false)
                    1 -> Mixpanel.getInstance()
                        .clickBookingType(Mixpanel.BookingType.Past, false)
                }
                reservationViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Assigns the lateinit views that onViewCreated and initTab depend on.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        tabLayout = view.findViewById(R.id.reservationTabLayout)
        reservationViewPager = view.findViewById(R.id.reservationViewPager)
        // This id comes from the com.tec.tec.R class, not the com.rentetia.tec.R imported above.
        newBookingButton = view.findViewById(com.tec.tec.R.id.fabNewBooking)
        newBookingButton.icon = resources.getDrawable(R.drawable.speed_dial_add)
        newBookingButton.text = resources.getString(R.string.booking_new_booking)
    }

    /**
     * Started on the activity rather than the fragment, so the result goes to the activity's
     * onActivityResult and never reaches this fragment's.
     */
    override fun onSearchBarClick() {
        activity?.startActivityForResult(
            Intent(
                activity,
                DirectoryActivity::class.java
            ), MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST
        )
    }

    override fun onDiscourseButtonClick() {
        Mixpanel.getInstance().clickDiscourse()
        val intent = Intent(activity, DiscourseActivity::class.java)
        startActivity(intent)
    }

    override fun onNotificationButtonClick() {
        val intent = Intent(activity, HelpDeskActivity::class.java)
        startActivity(intent)
    }

    /**
     * Item types come in groups of three per resource (past, current and plain). Each group logs a
     * click and opens BookingDetailActivity with its own extra. EVENT opens a ticket fragment
     * instead, and any other type does nothing.
     */
    override fun onItemDetailsClick(reservationItem: ReservationItem) {
        when (reservationItem.reservationItemType) {
            ReservationItem.ReservationItemType.PAST_BOOKING,
            ReservationItem.ReservationItemType.CURRENT_BOOKING,
            ReservationItem.ReservationItemType.BOOKING -> {
                // Current and plain bookings are both logged as Upcoming; only PAST_BOOKING is
                // logged as Past.
                when (reservationItem.reservationItemType) {
                    ReservationItem.ReservationItemType.CURRENT_BOOKING, ReservationItem.ReservationItemType.BOOKING ->
                        Mixpanel.getInstance().clickBooking(
                            Mixpanel.BookingType.Upcoming,
                            getBookingResourceType(reservationItem),
                            reservationItem.id
                        )
                    ReservationItem.ReservationItemType.PAST_BOOKING -> Mixpanel.getInstance()
                        .clickBooking(
                            Mixpanel.BookingType.Past,
                            getBookingResourceType(reservationItem),
                            reservationItem.id
                        )
                    else -> {}
                }
                val intent = Intent(activity, BookingDetailActivity::class.java)
                intent.putExtra("EXTRA_BOOKING", reservationItem.booking)
                // For meeting rooms, a booking that is in progress also counts as past. For
                // example, a 10:00–11:00 booking opened at 10:30 gets true even though its type is
                // CURRENT_BOOKING.
                intent.putExtra(
                    "EXTRA_IS_PAST_BOOKING",
                    reservationItem.reservationItemType == ReservationItem.ReservationItemType.PAST_BOOKING ||
                            isBookingNow(activity as Context, reservationItem.booking)
                )
                startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
            }
            ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING,
            ReservationItem.ReservationItemType.CURRENT_COWORKING_BOOKING,
            ReservationItem.ReservationItemType.COWORKING_BOOKING -> {
                when (reservationItem.reservationItemType) {
                    ReservationItem.ReservationItemType.CURRENT_COWORKING_BOOKING, ReservationItem.ReservationItemType.COWORKING_BOOKING ->
                        Mixpanel.getInstance().clickBooking(
                            Mixpanel.BookingType.Upcoming,
                            Mixpanel.BookingResourceType.Coworking,
                            reservationItem.id
                        )
                    ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING -> Mixpanel.getInstance()
                        .clickBooking(
                            Mixpanel.BookingType.Past,
                            Mixpanel.BookingResourceType.Coworking,
                            reservationItem.id
                        )
                    else -> {}
                }
                val intent = Intent(activity, BookingDetailActivity::class.java)
                // Coworking bookings travel under their own extra key, and their past flag comes
                // from the item type alone.
                intent.putExtra("EXTRA_COWORKING_BOOKING", reservationItem.coworkingBooking)
                intent.putExtra(
                    "EXTRA_IS_PAST_BOOKING",
                    reservationItem.reservationItemType == ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING
                )
                startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
            }
            ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING,
            ReservationItem.ReservationItemType.CURRENT_DAY_OFFICE_BOOKING,
            ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING -> {
                when (reservationItem.reservationItemType) {
                    ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING, ReservationItem.ReservationItemType.CURRENT_DAY_OFFICE_BOOKING ->
                        Mixpanel.getInstance().clickBooking(
                            Mixpanel.BookingType.Upcoming,
                            Mixpanel.BookingResourceType.DayOffice,
                            reservationItem.id
                        )
                    ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING -> Mixpanel.getInstance()
                        .clickBooking(
                            Mixpanel.BookingType.Past,
                            Mixpanel.BookingResourceType.DayOffice,
                            reservationItem.id
                        )
                    else -> {}
                }

                val intent = Intent(activity, BookingDetailActivity::class.java)
                // Day-office bookings use a third extra key, again flagged past by item type only.
                intent.putExtra("EXTRA_DAYOFFICE_BOOKING", reservationItem.dayOfficeBooking)
                intent.putExtra(
                    "EXTRA_IS_PAST_BOOKING",
                    reservationItem.reservationItemType == ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING
                )
                startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
            }
            ReservationItem.ReservationItemType.EVENT -> {
                // Holds zero or one ticket, depending on whether the item carries an event
                // reservation.
                val listTickets = ArrayList<EventReservation>()
                // The ticket is the item's own reservation. With a local event, the ticket screen
                // opens at once; otherwise the event is fetched first.
                val localEvent = TecDatabase.getInstance().getEventByEventId(reservationItem.id)
                if (reservationItem.event != null) {
                    listTickets.add(reservationItem.event!!)
                }
                if (localEvent != null) {
                    pushFragment(MyTicketFragment.newInstance(localEvent, listTickets))
                } else {
                    // The ticket list is captured by the callback, so the fetched event opens with
                    // the same single ticket.
                    ApiController.getInstance().getEventDetails(
                        reservationItem.id,
                        object : ApiCallback<Event> {
                            override fun success(response: Event?) {
                                // response!! throws NullPointerException if success is called with
                                // a null event.
                                pushFragment(
                                    MyTicketFragment.newInstance(
                                        response!!,
                                        listTickets
                                    )
                                )
                            }

                            override fun failure(apiError: ApiError?) {
                                // The message is empty when apiError is null or gives no message,
                                // so the dialog then shows only the error title.
                                val args = Bundle()
                                args.putString("title", getString(R.string.error))
                                args.putString(
                                    "message",
                                    if (apiError != null) apiError.getErrorMessage(activity as Context) ?: "" else ""
                                )

                                val dialog = GenericDialog()
                                dialog.arguments = args
                                // activity!! throws if the fragment was detached before the
                                // request finished.
                                dialog.show(activity!!.supportFragmentManager, javaClass.name)
                            }
                        }
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Maps each item type group to its Mixpanel resource type, with EventSpace for anything else.
     * booking!! requires a non-null booking and throws otherwise. In this file it is only called
     * from the meeting-room branch, so it returns MeetingRoom there.
     */
    private fun getBookingResourceType(reservationItem: ReservationItem): Mixpanel.BookingResourceType {
        TecDatabase.getInstance().getMeetingRoomByRoomCode(reservationItem.booking!!.roomId)

        return when (reservationItem.reservationItemType) {
            ReservationItem.ReservationItemType.BOOKING, ReservationItem.ReservationItemType.PAST_BOOKING, ReservationItem.ReservationItemType.CURRENT_BOOKING -> Mixpanel.BookingResourceType.MeetingRoom
            ReservationItem.ReservationItemType.COWORKING_BOOKING, ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING, ReservationItem.ReservationItemType.CURRENT_COWORKING_BOOKING -> Mixpanel.BookingResourceType.Coworking
            ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING, ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING, ReservationItem.ReservationItemType.CURRENT_DAY_OFFICE_BOOKING -> Mixpanel.BookingResourceType.DayOffice
            else -> Mixpanel.BookingResourceType.EventSpace
        }
    }

    /**
     * Both comparisons are strict, so the exact start and end instants count as not in progress.
     * For example, with a 10:00–11:00 booking, 10:30 gives true and 11:00 gives false. If either
     * date fails to parse with the API format, the booking is reported as not in progress.
     */
    private fun isBookingNow(context: Context, booking: Booking?): Boolean {
        val timeFormat = DateUtils.getApiFormatWithHours(context)
        // The current time is read once, so both comparisons below use the same instant.
        val nowTime = Date()
        var dateStart: Date? = null
        var dateEnd: Date? = null
        try {
            dateStart = timeFormat.parse(booking?.startDate)
            dateEnd = timeFormat.parse(booking?.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Compares millisecond values: true only when both dates parsed and now falls strictly
        // between them.
        return dateStart != null && dateEnd != null && (nowTime.time > dateStart.time) && (nowTime.time < dateEnd.time)
    }

    override fun onExtendBookingClick(reservationItem: ReservationItem) {
        // Only shows a short toast; no booking is changed.
        Toast.makeText(activity, "Extend Booking", Toast.LENGTH_SHORT).show()
    }

    /**
     * Does nothing when the item has no meeting-room booking.
     */
    override fun onEditBookingClick(reservationItem: ReservationItem) {
        if (reservationItem.booking != null) {
            EditBookingFragment().newInstance(reservationItem.booking, "")

            val intent = Intent(activity, EditBookingActivity::class.java)
            intent.putExtra("EXTRA_BOOKING", reservationItem.booking)
            // Started on the activity, so its result is handled by the activity, not by this
            // fragment's onActivityResult.
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        }
    }

    /**
     * Only the result code is checked. RESULT_OK for any request refreshes the upcoming list,
     * while the past list is left as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            upcomingBookingFragment.onReservationListUpdate()
        }
    }

    /**
     * Each time the fragment becomes visible to the user, an Upcoming booking-type event is logged
     * with the flag set to true, unlike tab taps, which pass false.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Mixpanel.getInstance().clickBookingType(Mixpanel.BookingType.Upcoming, true)
        }
    }
}
