/*
 * Opens Member benefits from Profile and checks city filtering against the stored entries of type
 * "memberBenefit". Benefits for Hong Kong or "All" must be listed and all others must be absent.
 * The first listed benefit must open to its title and full description.
 */
package com.rentetia.tec.jobs.services

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.jobs.waitFor
import com.rentetia.tec.ui.activities.ContentModuleDetailsActivity
import com.rentetia.tec.ui.activities.MemberBenefitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 42: Profile, Member benefits: the benefits of the member's city (Hong Kong) and of all cities; one opens. */
@RunWith(AppTestRunner::class)
class MemberBenefitsTest {
    @Test
    fun benefitsOfTheMembersCityShowAndOpen() {
        val benefits = stored("contentfulEntries") { it.str("contentType") == "memberBenefit" }.map { it.getAsJsonObject("fields") }
        // partition splits the benefits into those with city "Hong Kong" or "All" and the rest.
        // Both groups must be non-empty, so the test checks both showing and hiding.
        val (local, elsewhere) = benefits.partition { it.str("city") in setOf("Hong Kong", "All") }
        assertTrue(local.isNotEmpty() && elsewhere.isNotEmpty())

        val driver = signIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.scrollTo("Member benefits")
        driver.tap("Member benefits")
        assertTrue(driver.screen(), driver.activity is MemberBenefitActivity)
        for (b in local) assertNotNull(driver.screen(), driver.waitFor(b.str("title")!!))
        for (b in elsewhere) assertEquals(driver.screen(), null, driver.findContaining(b.str("title")!!))

        driver.tap(local[0].str("title")!!)
        driver.settle(1000)
        assertTrue(driver.screen(), driver.activity is ContentModuleDetailsActivity)
        assertNotNull(driver.screen(), driver.find(local[0].str("title")!!))
        // The whole long description, not only its opening, must appear in the page text.
        assertTrue(driver.page("mark_view"), driver.page("mark_view").contains(local[0].str("longDescription")!!))
    }
}
