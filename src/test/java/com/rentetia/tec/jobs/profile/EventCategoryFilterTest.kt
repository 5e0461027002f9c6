/*
 * Opens the events tab and collects every listed event name by scrolling the list with
 * listedEvents. It applies a category typed into and picked from the filter drop-down, then checks
 * that the list shrinks to exactly that category's events.
 */
package com.rentetia.tec.jobs.profile

import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.allTexts
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/** Job 23: the events filter offers the server's categories; choosing one narrows the list to its events. */
@RunWith(AppTestRunner::class)
class EventCategoryFilterTest {
    /** The event names the list shows, read while a thumb scrolls it from the top to the end. */
    private fun AppDriver.listedEvents(): Set<String> {
        // Starts from the top and reads subtitles, then scrolls half a screen at a time for at
        // most 20 steps. Halving overlaps the pages, and the LinkedHashSet drops the names read
        // twice. For example, a list three screens tall needs about five steps.
        val list = find("events_recycler_view") as RecyclerView
        list.scrollToPosition(0)
        settle(300)
        val names = LinkedHashSet<String>()
        repeat(20) {
            names += allTexts("event_subtitle")
            // The check comes after reading, so the last page's names are already collected when
            // the scan stops.
            if (!list.canScrollVertically(1)) return names
            list.scrollBy(0, list.height / 2)
            settle(300)
        }
        return names
    }

    @Test
    fun categoryFilterNarrowsTheEventsList() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_events")
        assertNotNull(driver.screen(), driver.waitFor("Networking Breakfast"))
        assertEquals(setOf("Networking Breakfast", "Lunchtime Yoga", "Founder Talk: Scaling Up"), driver.listedEvents())

        driver.tap("fabFilter")
        // typing into the drop-down filters its categories
        driver.type("filter_category_dropdown", "Bus")
        // Business & Professional (101) also takes the events of its sub-category (talks)
        driver.pick("filter_category_dropdown", "Business & Professional")
        driver.tap("Apply")
        // The filtered list may still show the earlier answer, so each full scan waits 500 ms
        // while Lunchtime Yoga is still listed, up to 20 times.
        for (i in 0 until 20) if (driver.listedEvents().contains("Lunchtime Yoga")) driver.settle(500)
        // Exact equality fails on any extra event as well as on a missing one.
        assertEquals(setOf("Networking Breakfast", "Founder Talk: Scaling Up"), driver.listedEvents())
    }
}
