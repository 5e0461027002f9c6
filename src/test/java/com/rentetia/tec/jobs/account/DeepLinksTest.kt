/*
 * Drives the app through three deep links in one run, starting logged out. Each link is opened
 * with AppDriver.open, the UI is settled or polled until the expected screen shows, and the stub
 * server's store is read to confirm side effects. Order matters: the booking link goes first
 * because it passes through the terms and login screens, and the directory and sign-in links then
 * reuse the session that login made. closePopupsUntil is the shared wait that keeps dismissing the
 * promotion pop-up so it never covers the screen under test.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.InfoActivity
import com.rentetia.tec.ui.activities.LoginActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Job 2: a booking link opens the app cold: the member agrees to the terms and logs in, and once the start-up
 * sync has ended the meeting-room booking lists the link's city for the link's time. Then, with the app
 * running: a directory link opens a member's card, and a coworking sign-in link signs the member in at its
 * centre. (The mailed reset-password link: ForgotPasswordTest, where the mail is.)
 */
@RunWith(AppTestRunner::class)
class DeepLinksTest {
    @Test
    fun linksOpenTheirScreens() {
        // Without a logout, a session left by an earlier test in the same JVM would skip the terms
        // and login steps asserted below.
        UserController.instance.logout()
        // the next day that the seeded centres open (they close on Sundays)
        val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DATE, if (get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) 2 else 1) }.time)
        val driver = AppDriver()
        driver.open("tec://meetingroomBooking?cityCode=HKG&capacity=4&date=$date&startTime=10:00&endTime=11:00")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is InfoActivity)
        driver.tap("button_agree")
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.type("email", "bob@example.com")
        driver.type("password", "Secret2!x")
        driver.tap("button_login")
        // After login, the start-up sync and the promotion pop-up can come in either order, so
        // pop-ups are closed until the booking screen is on top.
        closePopupsUntil(driver) { driver.activity is NewBookingActivity }
        assertTrue(driver.screen(), driver.activity is NewBookingActivity)
        assertNotNull(driver.screen(), driver.findContaining("10:00 AM - 11:00 AM"))
        // the rooms list below the filters: the link's city, Hong Kong, and none of Singapore's
        for (i in 0 until 20) if (runCatching { driver.scrollTo("One Harbour Centre") }.isSuccess) break else driver.settle(1000)
        assertNotNull(driver.screen(), driver.findContaining("Harbour Room"))
        assertNull(driver.screen(), driver.findContaining("Marina Bay"))

        driver.open("tec://directory/members/p-alice-1")
        closePopupsUntil(driver) { driver.findContaining("Office Manager") != null }
        assertNotNull(driver.screen(), driver.findContaining("Alice Martin"))

        val signins = { StubServer.start().store().filter("coworkingSignins") { Store.str(it, "profileId") == "p-bob-1" } }
        // Zero beforehand shows that the sign-in counted below comes from this link and not from
        // seed data.
        assertEquals(0, signins().size)
        driver.open("tec://app/coworking/signin?centreCode=HK-ONE&coreHubConnectionId=conn-7")
        closePopupsUntil(driver) { signins().isNotEmpty() }
        assertEquals(driver.screen(), "HK-ONE", Store.str(signins().single(), "centreCode"))
        assertEquals("conn-7", Store.str(signins().single(), "connectionId"))
        assertNull(driver.screen(), driver.findContaining("This QR code is not valid"))
    }

    /** Settles (closing the promotion pop-up when it shows) until [done] or 40 s pass. */
    private fun closePopupsUntil(driver: AppDriver, done: () -> Boolean) {
        // A pass either taps the close button, returns when done holds, or waits 1 s; a pass that
        // closes a pop-up does not check done. Running out of passes returns silently and leaves
        // the caller's assertion to fail.
        for (i in 0 until 40) {
            if (driver.find("promotion_popup_close_button") != null) driver.tap("promotion_popup_close_button")
            else if (done()) return else driver.settle(1000)
        }
    }
}
