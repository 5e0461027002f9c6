/*
 * Opens the member directory from the Home tab's search bar, where all three seeded members are
 * listed. It then narrows the list by typing a name and checks that a member who does not match
 * disappears.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.startLoggedIn
import com.rentetia.tec.jobs.waitUntilShown
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 25: the search bar opens the member directory; searching a name lists only the matching seeded members. */
@RunWith(AppTestRunner::class)
class DirectorySearchTest {
    @Test
    fun directorySearchShowsSeededMembers() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_home")
        driver.tap("app_bar_search_view")
        assertTrue(driver.screen(), driver.activity is DirectoryActivity)
        assertTrue(driver.screen(), driver.waitUntilShown("3 results found"))
        assertTrue(driver.screen(), driver.find("Alice Martin") != null)

        // Typing filters the same list. The other member's absence shows the results were
        // narrowed, not added to.
        driver.type("directorySearchEditText", "Carol")
        assertTrue(driver.screen(), driver.waitUntilShown("Carol Ng"))
        assertTrue(driver.screen(), driver.find("Alice Martin") == null)
    }
}
