package com.rentetia.tec.jobs

import com.rentetia.tec.AppTestRunner
import org.junit.Test
import org.junit.runner.RunWith

/** Job 22: the member opens entitlements and add-ons from the profile tab. */
@RunWith(AppTestRunner::class)
class EntitlementsTest {
    @Test
    fun entitlementsScreenShowsMyEntitlements() {
        val driver = startSignedIn("alice@example.com", "Password1!")
        println("S0 " + driver.screen())
        driver.tap("action_profile")
        driver.tapContaining("Entitlements and add-ons")
        driver.settle(5000)
        println("S1 " + driver.screen())
    }
}
