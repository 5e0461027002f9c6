/*
 * Opens an event space from the new-booking screen's last tab and fills in the enquiry: date,
 * time, attendees and notes. After submitting, it checks the toast, the return to the new-booking
 * screen, and two records in the stub store: an enquiry mail carrying each entered field, and a
 * lead whose text includes the attendee range.
 */
package com.rentetia.tec.jobs.booking

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.EventSpaceDetailActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.LocalDate

/**
 * Job 18: Alice sends an enquiry for One Harbour Centre's auditorium from the Event space tab (date, time,
 * attendees, notes); the server keeps the enquiry e-mail and the web-to-lead form.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class EventSpaceEnquiryTest {
    @Test
    fun eventSpaceEnquiryIsStored() {
        val store = StubServer.start().store()
        // a day next month: the calendar turns to it
        val day = LocalDate.now().plusMonths(1).withDayOfMonth(5)

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.tap("action_bookings")
        driver.tap("fabNewBooking")
        // the tab strip scrolls along to the last tab
        driver.tap("Day office")
        driver.tap("Event space")
        driver.tap(driver.scrollListTo("Auditorium"))
        assertTrue(driver.screen(), driver.activity is EventSpaceDetailActivity)

        driver.tap("Choose date")
        driver.pickDay(day)
        driver.tap("Confirm")
        driver.tap("Choose time")
        driver.dragTimeBlockTo("10:00 AM")
        driver.tap("Confirm")
        assertNotNull(driver.screen(), driver.findContaining("10:00 AM - 11:00 AM"))
        driver.tap("Anticipated attendees")
        driver.tap("21-50")
        driver.tap("OK")
        driver.type("editTextContainer", "A projector, please")
        driver.tap("button_submit_enquiry")
        driver.settle(2000)

        // Robolectric's ShadowToast holds the text of the most recent toast shown.
        assertEquals("We have received your enquiry and will contact you soon.", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is NewBookingActivity)
        // Filtering on type keeps other stored mails out; a size of one also fails a duplicate
        // enquiry.
        val mails = store.filter("emails") { it.get("type").asString == "eventspaceenquiry" }
        assertEquals(mails.toString(), 1, mails.size)
        assertEquals("es-hk-one-aud", mails[0].get("eventSpaceId").asString)
        assertEquals(day.toString(), mails[0].get("date").asString)
        assertEquals("10:00", mails[0].get("startTime").asString)
        assertEquals("21-50", mails[0].get("numOfAttendees").asString)
        assertEquals("A projector, please", mails[0].get("specialRequests").asString)
        // The ?. skips leads with no email field instead of throwing on them.
        val leads = store.filter("leads") { it.get("email")?.asString == "alice@example.com" }
        assertEquals(leads.toString(), 1, leads.size)
        // Searches the lead's whole JSON text, so the attendee line may sit in any of its fields.
        assertTrue(leads.toString(), leads[0].toString().contains("Attendees: 21-50"))
    }
}
