/*
 * Starts the FAQ list screen directly with an Intent and checks that every stored FAQ title can be
 * scrolled to. It then opens one entry, whose details must show its title and the start of its
 * answer. Expected texts come from the "fields" of stored entries of type "faq".
 */
package com.rentetia.tec.jobs.services

import android.content.Intent
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.ContentModuleDetailsActivity
import com.rentetia.tec.ui.activities.ContentfulModuleActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 44 (a screen nothing in this version starts: Android starts it directly): the FAQ list; one answer opens. */
@RunWith(AppTestRunner::class)
class FaqListTest {
    @Test
    fun faqListShowsAndOpens() {
        val faqs = stored("contentfulEntries") { it.str("contentType") == "faq" }.map { it.getAsJsonObject("fields") }
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.start(Intent(driver.app, ContentfulModuleActivity::class.java))
        // The first title is waited for, so faqs must hold at least one entry or faqs[0] throws.
        assertNotNull(driver.screen(), driver.waitFor(faqs[0].str("title")!!))
        for (faq in faqs) driver.scrollTo(faq.str("title")!!)
        assertTrue(driver.screen(), driver.activity is ContentfulModuleActivity)

        val faq = faqs.first { it.str("title") == "Cancelling a booking" }
        driver.tap(faq.str("title")!!)
        assertTrue(driver.screen(), driver.activity is ContentModuleDetailsActivity)
        assertNotNull(driver.screen(), driver.find(faq.str("title")!!))
        // Only the first 40 characters of the answer are looked for in the page, and the page text
        // itself serves as the failure message.
        assertTrue(driver.page("mark_view"), driver.page("mark_view").contains(faq.str("longDescription")!!.take(40)))
    }
}
