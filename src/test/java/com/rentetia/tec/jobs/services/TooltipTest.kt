package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 48: the first start shows the speed dial's tooltip over the tabs; a tap dismisses it for good. */
@RunWith(AppTestRunner::class)
class TooltipTest {
    @Test
    fun tooltipShowsAndATapDismissesIt() {
        val driver = signIn("bob@example.com", "Secret2!x")
        assertNotNull(driver.screen(), driver.find("Quick actions are here"))
        driver.tap("Quick actions are here")
        assertNull(driver.screen(), driver.find("Quick actions are here"))

        driver.launch()
        driver.settle(5000)
        assertTrue(driver.screen(), driver.activity is MainActivity && driver.find("fab") != null)
        assertNull(driver.screen(), driver.find("Quick actions are here"))
    }
}
