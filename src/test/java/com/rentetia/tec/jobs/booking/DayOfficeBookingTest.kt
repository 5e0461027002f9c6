/*
 * Runs the day-office flow end to end. It sets the date, a 10:00 to 11:00 time and the seat count,
 * picks the 4-6 seat row, adds a guest on its own screen, and goes through the summary to the
 * confirmation. The stub store is then read for this member's one booking that day, and its start,
 * category and single guest are checked against what was chosen and typed.
 */
package com.rentetia.tec.jobs.booking

import android.widget.TextView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.allTexts
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.AddGuestActivity
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.BookingDayOfficeSummaryActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.LocalDate

/**
 * Job 17: Alice books a medium day office (4-6 seats) at One Harbour Centre for three people on the next open
 * day, adding a guest with an e-mail address; the summary names the office she chose.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DayOfficeBookingTest {
    @Test
    fun dayOfficeWithAGuestIsStoredWithTheGuest() {
        val store = StubServer.start().store()
        // day offices can be booked on the next two open days
        val day = openDayFrom(LocalDate.now().plusDays(1))

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        driver.tap("fabNewBooking")
        driver.tap("Day office")
        driver.filterDayTenToEleven(day)
        driver.tap("bookingSeatFilter")
        // Two taps must raise the count to 3, which the assertion below checks against the third
        // filter text (list index 2).
        driver.tap("addButton")
        driver.tap("addButton")
        driver.tap("OK")
        assertEquals("3", driver.allTexts("bookingFilterTextView")[2])
        driver.tap(driver.scrollListTo("4-6 seats"))
        assertTrue(driver.screen(), driver.activity is ResourceDetailActivity)

        driver.tap("Add guest")
        assertTrue(driver.screen(), driver.activity is AddGuestActivity)
        // The fields are typed through their container ids, not the inner edit texts.
        driver.type("firstNameEditTextContainer", "Gina")
        driver.type("lastNameEditTextContainer", "Guest")
        driver.type("emailEditTextContainer", "gina@guest.example")
        driver.tap("Add")
        assertNotNull(driver.screen(), driver.findContaining("Gina Guest"))
        driver.tap("doneButton")
        // The guest must still be listed on the details screen after Done closes the guest screen.
        assertNotNull(driver.screen(), driver.findContaining("Gina Guest"))

        driver.tap("bookingConfirmButton")
        driver.settle()
        assertTrue(driver.screen(), driver.activity is BookingDayOfficeSummaryActivity)
        assertEquals(driver.screen(), "Medium", (driver.find("resourceNameTextView") as TextView).text.toString())
        driver.tap("bookingConfirmButton")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is BookingAcknowledgmentActivity)
        assertNotNull(driver.screen(), driver.findContaining("Your booking is confirmed"))

        val stored = store.filter("dayOfficeBookings") {
            // The day prefix narrows the search to one day, and the exact 10:00 start is checked
            // separately below.
            it.get("profileId").asString == "p-alice-1" && it.get("startTime").asString.startsWith(day.toString())
        }
        assertEquals(stored.toString(), 1, stored.size)
        assertEquals("${day}T10:00:00", stored[0].get("startTime").asString)
        assertEquals("Medium", stored[0].get("dayOfficeCategoryName").asString)
        // single() fails if the booking carries no guest or more than one.
        val guest = stored[0].getAsJsonArray("guests").single().asJsonObject
        assertEquals("Gina", guest.get("firstName").asString)
        assertEquals("gina@guest.example", guest.get("email").asString)
    }
}
