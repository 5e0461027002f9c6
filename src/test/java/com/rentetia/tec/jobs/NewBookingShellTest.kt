/*
 * Signs Alice in and taps the new-booking button on the Bookings tab. After a 3 s settle it checks
 * that NewBookingActivity is on top and shows its date filter.
 */
package com.rentetia.tec.jobs

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.NewBookingActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 13: from the Bookings tab, "new booking" opens the booking shell with its resource tabs and filters. */
@RunWith(AppTestRunner::class)
class NewBookingShellTest {
    @Test
    fun newBookingOpensTheShellWithFilters() {
        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        driver.tap("fabNewBooking")
        // The settle gives the new activity time to start and lay out before the checks.
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is NewBookingActivity)
        assertNotNull(driver.screen(), driver.find("bookingDateFilter"))
    }
}
