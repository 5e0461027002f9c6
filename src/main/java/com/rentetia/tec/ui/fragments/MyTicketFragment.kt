/*
 * Shows the tickets a user holds for one event in a swipeable pager under the fragment's own
 * toolbar. newInstance stores the event and tickets directly on the instance. onCreateView
 * installs the toolbar as the activity's action bar, with an up arrow and no title. It then builds
 * a MyTicketsPagerAdapter from those fields, with this fragment as its listener. The adapter calls
 * onViewOtherEvents, which asks MainActivity to switch to its event tab.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.rentetia.tec.R
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.fragments.adapters.MyTicketsPagerAdapter

class MyTicketFragment : BaseFragment(), MyTicketsPagerAdapter.MyTicketsPagerAdapterListener {

    /**
     * When the system recreates this fragment through its empty constructor, both fields start as
     * null.
     */
    private var event: Event? = null
    private var tickets: ArrayList<EventReservation>? = null

    companion object {
        /**
         * event and tickets are set as fields rather than arguments. If either is null, onCreateView
         * leaves the pager without an adapter.
         */
        fun newInstance(event: Event, tickets: ArrayList<EventReservation>): BaseFragment {
            val fragment = MyTicketFragment()
            fragment.event = event
            fragment.tickets = tickets
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This override inflates the layout from getLayoutId itself and returns the result as the
        // fragment's view.
        val rootView = inflater.inflate(getLayoutId(), container, false)

        // The casts require the host to be an AppCompatActivity. The !! on supportActionBar relies
        // on setSupportActionBar having just run.
        val toolbar = rootView.findViewById<Toolbar>(R.id.my_tickets_toolbar)!!
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
        (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A new pager adapter is created each time the view is created, when event and tickets are set.
        val viewPager: ViewPager = rootView.findViewById(R.id.fragment_my_tickets_view_pager)
        // The fields are copied to locals because mutable properties cannot be smart-cast after a
        // null check.
        val currentEvent = event
        val currentTickets = tickets
        if (currentEvent != null && currentTickets != null) {
            viewPager.adapter = MyTicketsPagerAdapter(currentEvent, currentTickets, requireContext(), this)
        }

        return rootView
    }

    /**
     * Only a MainActivity host reacts to this call. Under any other host it does nothing.
     */
    override fun onViewOtherEvents(event: Event) {
        val activity = activity
        if (activity is MainActivity) {
            (requireActivity() as MainActivity).onSwitchToEventTab()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_tickets
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }
}
