package com.rentetia.tec.jobs.services

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.R
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.closeTooltips
import com.rentetia.tec.login
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.PromotionPopupActivity
import com.rentetia.tec.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Job 47: the first start shows the promotion pop-up over the tabs; once closed, it does not show at the next
 * start.
 */
@RunWith(AppTestRunner::class)
class PromotionPopupTest {
    /** The pop-up's pages: its dots, or one page when they are hidden. */
    private fun pages(driver: AppDriver): Int {
        for (i in 0 until 30) if (driver.activity !is PromotionPopupActivity) driver.settle(500)
        assertTrue(driver.screen(), driver.activity is PromotionPopupActivity)
        val dots = driver.activity!!.findViewById<TabLayout>(R.id.promotion_popup_dots)
        return if (dots.isShown) dots.tabCount else 1
    }

    /** The app's preferences outlive a test in this JVM: each test starts with the pop-ups unread. */
    @After
    fun popupsUnread() = SharedPrefUtils.remove("readPromotionPopupId")

    /** Signed in and terms agreed, as startSignedIn does, but the pop-up (one page) is left for the test. */
    private fun startAtThePopup(): AppDriver {
        assertNotNull(login("bob@example.com", "Secret2!x").first)
        SharedPrefUtils.putBoolean("hasAgreedTNC_2_3", true)
        val driver = AppDriver()
        driver.launch()
        assertEquals(driver.screen(), 1, pages(driver))
        return driver
    }

    @Test
    fun closedPromotionDoesNotShowAgain() {
        val driver = startAtThePopup()
        assertNotNull(driver.screen(), driver.find("promotion_popup_img"))
        driver.tap("promotion_popup_close_button")
        assertTrue(driver.screen(), driver.activity is MainActivity)

        driver.launch()
        for (i in 0 until 20) if (driver.find("fab") == null) {
            driver.closeTooltips()
            driver.settle(500)
        }
        driver.settle(1000)
        assertTrue(driver.screen(), driver.activity is MainActivity && driver.find("fab") != null)
    }

    @Test
    fun popupRebuiltByAndroidShowsItsImageAndATapOnItMarksItRead() {
        val driver = startAtThePopup()
        // a rotation: the page comes back with its promotion
        driver.recreate()
        // its image (a bitmap, not the layout's placeholder)
        assertTrue(driver.screen(), (driver.find("promotion_popup_img") as ImageView).drawable is BitmapDrawable)
        driver.tap("promotion_popup_img")
        assertEquals(setOf("day_office"), SharedPrefUtils.getStringSet("readPromotionPopupId", emptySet()))
    }
}
