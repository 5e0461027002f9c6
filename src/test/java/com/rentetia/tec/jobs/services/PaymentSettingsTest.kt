/*
 * Drives a signed-in member through Profile, Settings and Payment settings, and checks the checked
 * radio button against the paymentBy field of that member's profile in StubServer's store.
 * bobProfile reads the store again on every call, so each assertion sees the value the server
 * holds at that moment, before and after the tap.
 */
package com.rentetia.tec.jobs.services

import android.widget.RadioButton
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.ui.activities.PaymentSettingsActivity
import com.rentetia.tec.ui.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 31: Profile, Settings, Payment settings: the profile's stored method shows checked; Pay now is stored. */
@RunWith(AppTestRunner::class)
class PaymentSettingsTest {
    /**
     * single() fails the test if the store holds no profile with this userId, or more than one.
     */
    private fun bobProfile() = stored("profiles") { it.str("userId") == "u-bob" }.single()

    @Test
    fun payNowIsStored() {
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.scrollTo("Settings")
        driver.tap("Settings")
        assertTrue(driver.screen(), driver.activity is SettingsActivity)
        driver.tap("settings_payment_settings_layout")
        assertTrue(driver.screen(), driver.activity is PaymentSettingsActivity)
        // settle gives the screen time to load the stored method before its radio buttons are
        // read.
        driver.settle(1000)
        // the seeded profile pays by company ("0")
        assertEquals("0", bobProfile().str("paymentBy"))
        assertTrue(driver.screen(), (driver.find("Pay by company") as RadioButton).isChecked)

        driver.tap("Pay now")
        driver.settle(1500)
        // After the tap, the stored value changes from "0" to "1" and the Pay now button is
        // checked.
        assertEquals("1", bobProfile().str("paymentBy"))
        assertTrue(driver.screen(), (driver.find("Pay now") as RadioButton).isChecked)
        // opened again, the screen shows the stored method
        driver.back()
        // Tapping the row again builds a new PaymentSettingsActivity, so a checked Pay now here
        // comes from the stored value and not from the closed screen's state.
        driver.tap("settings_payment_settings_layout")
        driver.settle(1000)
        assertTrue(driver.screen(), (driver.find("Pay now") as RadioButton).isChecked)
    }
}
