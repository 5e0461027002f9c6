/*
 * Signs in as a seeded member, opens the Profile tab and checks that the name, company and job
 * title held by the server all appear on screen.
 */
package com.rentetia.tec.jobs.profile

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 12: the profile tab shows the member's name, job title and company from the server. */
@RunWith(AppTestRunner::class)
class ProfileTabTest {
    @Test
    fun profileTabShowsNameAndCompany() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        // The name is waited for first because the profile loads from the server. The company and
        // title are then expected on the same screen without any further wait.
        assertTrue(driver.screen(), driver.waitUntilShown("Bob Chan"))
        assertTrue(driver.screen(), driver.find("Acme Trading Ltd") != null)
        assertTrue(driver.screen(), driver.find("Analyst") != null)
    }
}
