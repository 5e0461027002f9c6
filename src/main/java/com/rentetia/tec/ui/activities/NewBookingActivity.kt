/*
 * Hosts one BookingFragment in newBookingContainer and rebuilds it when the user picks the reset
 * item in the toolbar menu. onCreate clears the participant list state, reads the starting tab and
 * the book-again flag from the intent, and builds the fragment through initFragmentViewpager. On
 * reset, the activity reads the current tab name from the fragment, sends an analytics event,
 * resets both shared controllers and puts a fresh fragment on that same tab. Activity results are
 * passed on to the current fragment, and the header controller is reset again when the activity is
 * destroyed.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.ui.fragments.BookingFragment
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment

class NewBookingActivity : BaseActivity() {

    /**
     * Intent extra keys. Only EXTRAS_NEW_BOOKING_TAB_TYPE and EXTRA_IS_BOOK_AGAIN are read in this
     * activity.
     */
    companion object {
        val EXTRAS_NEW_BOOKING_TAB_TYPE = "EXTRAS_NEW_BOOKING_TAB_TYPE"
        val EXTRAS_FROM_DEEPLINK = "EXTRAS_FROM_DEEPLINK"
        val EXTRAS_EDIT_PROFILE_CLIENT_PROFILE =
            "EXTRAS_EDIT_PROFILE_CLIENT_PROFILE"
        val EXTRA_IS_BOOK_AGAIN = "EXTRA_IS_BOOK_AGAIN"
    }

    /**
     * Read once in onCreate and passed to every fragment built by initFragmentViewpager, including
     * the ones built on reset.
     */
    private var isBookAgain : Boolean = false
    private lateinit var bookingFragment: BookingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_booking)
        // A null intent or a missing extra both give false.
        isBookAgain =  intent?.getBooleanExtra(EXTRA_IS_BOOK_AGAIN, false)?:false

        BookingParticipantListController.instance.resetAll()


        // Falls back to MEETING_ROOM when there are no extras or the key is absent, so the
        // fragment always gets a tab name.
        val tabSelection: String = this.intent.extras?.getString(EXTRAS_NEW_BOOKING_TAB_TYPE, BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name)?:BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name

        initToolbar(findViewById(R.id.info_toolbar), resources.getString(R.string.booking_new_booking))
        setSupportActionBar(findViewById(R.id.info_toolbar))

        initFragmentViewpager(tabSelection, false)
    }

    private fun initFragmentViewpager(tabName: String, isReset: Boolean) {
        // Each call creates a new fragment and replaces whatever is in newBookingContainer.
        // bookingFragment is lateinit, so the menu handler and onActivityResult depend on this
        // having run in onCreate.
        bookingFragment = BookingFragment().newInstance(
            msg = "",
            tabName = tabName,
            isReset = isReset,
            isBookAgain = isBookAgain
        )

        supportFragmentManager.beginTransaction()?.replace(R.id.newBookingContainer,
            bookingFragment)
            ?.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_booking, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.booking_filters_reset -> {
                // The tab name is matched against the BookingTabSection enum names. A name outside
                // these five sends no event, but the reset still runs.
                when(bookingFragment.selectedTabName){
                    BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name -> Mixpanel.instance.clickBookingReset(
                        Mixpanel.BookingResourceType.MeetingRoom, false
                    )
                    BookingResourceBaseFragment.BookingTabSection.HOT_DESK.name -> Mixpanel.instance.clickBookingReset(
                        Mixpanel.BookingResourceType.HotDesk, false
                    )
                    BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE.name -> Mixpanel.instance.clickBookingReset(
                        Mixpanel.BookingResourceType.DayOffice, false
                    )
                    BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE.name -> Mixpanel.instance.clickBookingReset(
                        Mixpanel.BookingResourceType.Coworking, false
                    )
                    BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE.name -> Mixpanel.instance.clickBookingReset(
                        Mixpanel.BookingResourceType.EventSpace, false
                    )
                }

                BookingHeaderController.instance.resetAll()
                BookingParticipantListController.instance.resetAll()

                // Taken from the old fragment before it is replaced, so the new fragment opens on
                // the same tab with isReset set to true.
                val mSelectedResourceTabSection =
                    bookingFragment.selectedTabName

                initFragmentViewpager(mSelectedResourceTabSection, true)

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        BookingHeaderController.instance.resetAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The fragment receives every result that reaches this activity, with no filtering by
        // request code.
        bookingFragment.onActivityResult(requestCode, resultCode, data)

        Log.d("${this.javaClass.name}", "onActivityResult:  $requestCode , $resultCode , $data")

    }
}
