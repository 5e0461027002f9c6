/*
 * Checks that the speed dial's tooltip hides the fab until it is closed and stays gone after a
 * relaunch. It also checks that the two onboarding screens survive being recreated. The first test
 * needs this order: sign in with tooltips left open, see the tooltip, close it, relaunch.
 */
package com.rentetia.tec.jobs.services

import android.content.Intent
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.startSignedIn
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.OnboardingActivity
import com.rentetia.tec.ui.activities.OnboardingOrderingActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 48: the first start shows the speed dial's tooltip over the tabs; it takes the touches until a tap
 * closes it, for good.
 */
@RunWith(AppTestRunner::class)
class TooltipTest {
    @Test
    fun tooltipShowsAndATapDismissesIt() {
        // closeTooltips = false keeps the tooltip on screen so the test can see it.
        val driver = startSignedIn("bob@example.com", "Secret2!x", closeTooltips = false)
        assertNotNull(driver.screen(), driver.waitFor("Quick actions are here"))
        // While the tooltip takes the touches, the fab cannot be found.
        assertNull(driver.screen(), driver.find("fab"))
        driver.closeTooltips()
        assertNull(driver.screen(), driver.findContaining("Quick actions are here"))
        assertNotNull(driver.screen(), driver.find("fab"))

        driver.launch()
        // The long settle gives a tooltip time to appear again if it were going to.
        driver.settle(5000)
        assertTrue(driver.screen(), driver.activity is MainActivity && driver.find("fab") != null)
        assertNull(driver.screen(), driver.findContaining("Quick actions are here"))
    }

    /** The onboarding screens (nothing in this version starts them: Android does), rebuilt as on a rotation. */
    @Test
    fun onboardingPagesRebuiltByAndroidKeepTheirStep() {
        val driver = AppDriver()
        driver.start(Intent(driver.app, OnboardingActivity::class.java))
        // Rebuilds the activity as a rotation would; the step label must come back.
        driver.recreate()
        assertNotNull(driver.screen(), driver.find("Onboarding step 1"))

        driver.start(Intent(driver.app, OnboardingOrderingActivity::class.java))
        driver.recreate()
        // The okay button of the ordering screen leads back to OnboardingActivity.
        driver.tap("ordering_onboarding_okay_button")
        assertTrue(driver.screen(), driver.activity is OnboardingActivity)
    }
}
