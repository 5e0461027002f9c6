/*
 * Logs Bob in, switches to the home tab and waits up to 15 seconds for a seeded module's title,
 * then checks that its body text shows too.
 */
package com.rentetia.tec.jobs

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 10: the home tab shows the content modules served by the Contentful stand-in for the member's city. */
@RunWith(AppTestRunner::class)
class HomeFeedTest {
    @Test
    fun homeTabShowsSeededContentModules() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_home")
        assertTrue(driver.screen(), driver.waitUntilShown("New coffee bar on level 12"))
        // find matches a whole text, so the body must equal this sentence exactly.
        assertTrue(driver.screen(), driver.find("Freshly ground beans every morning.") != null)
    }
}
