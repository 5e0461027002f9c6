/*
 * Checks the entitlements screen opened from Profile. The meeting-room tab must show the hourly
 * package's remaining hours and its period, with no selection check box. The Coworking tab must
 * show the coworking entitlement's period in place of the package's. Expected texts are built from
 * the stored records, so they follow whatever the store holds.
 */
package com.rentetia.tec.jobs.reservations

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.MyEntitlementsActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Store
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import stubserver.StubServer

/**
 * Job 22: Alice opens "Entitlements and add-ons" from her profile: the meeting-room tab lists her hourly
 * package (hours left of its quantity) with no package check box; the coworking tab lists her coworking
 * entitlement's period.
 */
@RunWith(AppTestRunner::class)
class EntitlementsTest {
    @After
    fun signOut() = UserController.getInstance().logout()

    /** "Dec 4, 2026 - Feb 2, 2027": the row's period, from the stored start and end dates. */
    private fun period(entitlement: com.google.gson.JsonObject): String {
        val format = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
        // Takes the first ten characters of the stored date, the yyyy-MM-dd part:
        // "2026-12-04T00:00:00Z" becomes "2026-12-04". It is then formatted with US month names
        // whatever the device locale.
        fun day(field: String) = LocalDate.parse(Store.str(entitlement, field).substring(0, 10)).format(format)
        return day("startDate") + " - " + day("endDate")
    }

    @Test
    fun meetingRoomAndCoworkingTabs() {
        val store = StubServer.start().store()
        val hourly = store.find("meetingRoomPackages", "packageId", "pkg-alice-hourly")
        // Remaining hours are quantity minus usage: a package of 10 with 3 used must read "7 of 10
        // hours left".
        val hoursLeft = hourly.get("quantity").asInt - hourly.get("usage").asInt

        val driver = startSignedIn("alice@example.com", "Password1!")
        driver.openProfileTab()
        driver.tap("Entitlements and add-ons")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is MyEntitlementsActivity)
        assertNotNull(driver.screen(), driver.find("Meeting room"))
        assertNotNull(driver.screen(), driver.findContaining("$hoursLeft of ${hourly.get("quantity").asInt} hours left"))
        assertNull(driver.screen(), driver.find("packageCheckBox"))

        val hourlyPeriod = period(hourly)
        assertNotNull(driver.screen(), driver.find(hourlyPeriod))

        driver.tap("Coworking")
        driver.settle(1000)
        assertNotNull(driver.screen(), driver.find(period(store.find("entitlements", "id", "ent-alice-cw"))))
        // The package's period must be gone on the Coworking tab, which shows the tabs hold
        // separate lists rather than both at once.
        assertNull(driver.screen(), driver.find(hourlyPeriod))
    }
}
