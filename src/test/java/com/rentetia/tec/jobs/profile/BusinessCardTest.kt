/*
 * Signs in a staff account and follows the speed dial to the business card screen. The server must
 * then hold a card for that profile. It returns to the main screen, opens the events through the
 * top tabs and checks that the Profile tab has a Business card row.
 */
package com.rentetia.tec.jobs.profile

import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MyBusinessCardActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** Job 36: on the first start after login, a staff member opens her business card from the speed dial; Profile lists it too. */
@RunWith(AppTestRunner::class)
class BusinessCardTest {
    @Test
    fun staffOpensBusinessCardOnFirstStart() {
        // The store is fetched before sign-in so the later poll can read it directly.
        val store = StubServer.start().store()
        val driver = startSignedIn("carol@officehub.example", "Staff3!pass")
        driver.tap("fab")
        assertNotNull(driver.screen(), driver.waitFor("Share business card"))
        driver.tap("Share business card")
        assertTrue(driver.screen(), driver.activity is MyBusinessCardActivity)
        // The card record is created after the screen opens, so the store is polled, for up to ten
        // seconds by the until default.
        assertTrue(driver.until { store.find("businessCards", "profileId", "p-carol-1") != null })

        driver.back()
        assertTrue(driver.screen(), driver.activity is MainActivity)
        // her top tabs have no Bookings: the second, Events, opens the events
        (driver.find("tab_layout") as TabLayout).getTabAt(1)!!.view.performClick()
        assertNotNull(driver.screen(), driver.waitFor("Networking Breakfast"))
        // The events filter button proves the events list, not some other tab, is showing.
        assertNotNull(driver.screen(), driver.find("fabFilter"))
        driver.openProfileTab()
        driver.scrollTo("Business card")
    }
}
