package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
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
        assertTrue(driver.screen(), driver.find("Networking Breakfast") == null)
    }
}
