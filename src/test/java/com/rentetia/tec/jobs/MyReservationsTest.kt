package com.rentetia.tec.jobs

import com.rentetia.tec.AppTestRunner
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/** Job 11: a member opens the Bookings tab and sees the seeded upcoming reservation. */
@RunWith(AppTestRunner::class)
class MyReservationsTest {
    @Test
    fun bookingsTabListsMyUpcomingReservation() {
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        driver.tap("action_bookings")
        assertNotNull(driver.screen(), driver.waitFor("Victoria Boardroom"))
        assertNotNull(driver.screen(), driver.findContaining("One Harbour Centre"))
        assertNotNull(driver.screen(), driver.findContaining("3:00 PM - 5:00 PM"))
        assertNotNull(driver.screen(), driver.findContaining("You have no past bookings"))
    }
}
