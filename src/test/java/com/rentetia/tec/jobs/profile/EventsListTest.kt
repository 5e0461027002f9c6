/*
 * Opens the events tab and checks that the seeded events of the member's city are listed. A first
 * test switches the location filter to another city and expects only that city's events. A second
 * test interrupts an events load with a screen opened over the list and expects the load to run
 * again. It reads the adapter's itemSize, not screen text.
 */
package com.rentetia.tec.jobs.profile

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
import com.rentetia.tec.ui.fragments.adapters.EventAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 23: the events tab lists the seeded events of the member's city; the location filter, another city's. */
@RunWith(AppTestRunner::class)
class EventsListTest {
    @Test
    fun eventsTabShowsSeededEvents() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_events")
        assertTrue(driver.screen(), driver.waitUntilShown("Networking Breakfast"))
        assertTrue(driver.screen(), driver.find("Upcoming") != null)

        // the filter's third location, a row its open list has not drawn
        driver.tap("fabFilter")
        driver.pick("filter_location_dropdown_layout", "Singapore")
        driver.tap("Apply")
        assertTrue(driver.screen(), driver.waitUntilShown("Festive Mixer"))
        // The home city's event must be gone once the other city's list is shown.
        assertTrue(driver.screen(), driver.find("Networking Breakfast") == null)
    }

    @Test
    fun eventsLoadCutByAScreenOpeningOverTheListRunsAgain() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_events")
        assertTrue(driver.screen(), driver.waitUntilShown("Networking Breakfast"))
        // Casting the adapter lets the test count the loaded items, including rows not yet drawn.
        val events = (driver.find("events_recycler_view") as RecyclerView).adapter as EventAdapter
        // bob attends two of the three upcoming events
        driver.tap("Attended")
        // Polls for up to fifteen seconds until the Attended list holds its two events.
        for (i in 0 until 15) if (events.itemSize != 2) driver.settle(1000)
        // back to Upcoming, and a screen opens over the list before the events' answer is read (as the promotion pop-up can)
        (driver.find("Upcoming")!!.parent as View).performClick()
        // HelpDeskActivity is started directly and closed again, while the Upcoming answer is
        // still pending.
        driver.start(Intent(driver.activity, HelpDeskActivity::class.java))
        driver.back()
        for (i in 0 until 15) if (events.itemSize != 3) driver.settle(1000)
        // Three items mean the Upcoming list loaded again after the interrupting screen closed.
        assertEquals(driver.screen(), 3, events.itemSize)
    }
}
