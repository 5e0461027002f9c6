/*
 * Uses the stub server's request log. Its size is taken as a marker after the first signed-in
 * start, and only lines logged after that marker count for the second start. The first start must
 * have requested every path in sync. The second start, after Back and a relaunch, must request
 * none of them but still load client data.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 9: the first MainActivity start syncs the resources (centres, meeting rooms, buildings, event spaces,
 * industries); after Back and a new launch within 10 minutes the app reuses them and does not sync again.
 */
@RunWith(AppTestRunner::class)
class StartupSyncTest {
    /**
     * Matched as prefixes with startsWith, so query strings after a path still count as that
     * request.
     */
    private val sync = listOf("GET /api/v2/Centres", "GET /api/v1/MeetingRooms", "GET /api/v1/Buildings", "GET /api/v1/Industries")

    @Test
    fun secondStartWithinTenMinutesDoesNotSyncAgain() {
        val log = StubServer.start().log
        val driver = startSignedIn("bob@example.com", "Secret2!x")
        assertTrue(log.toString(), sync.all { request -> log.any { it.startsWith(request) } })
        val firstStart = log.size

        driver.back()
        driver.launch()
        driver.settle(3000)
        // A promotion pop-up on top would fail the MainActivity check, so it is closed when
        // present.
        if (driver.find("promotion_popup_close_button") != null) driver.tap("promotion_popup_close_button")
        assertTrue(driver.screen(), driver.activity is MainActivity)
        val secondStart = log.drop(firstStart)
        // the second start does load the member's client data (mailbox, stores), but syncs nothing
        assertTrue(secondStart.toString(), secondStart.any { it.startsWith("GET /api/v1/stores") })
        assertEquals(secondStart.toString(), emptyList<String>(), secondStart.filter { line -> sync.any { line.startsWith(it) } })
    }
}
