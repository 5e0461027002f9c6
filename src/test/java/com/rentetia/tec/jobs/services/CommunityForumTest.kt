/*
 * Opens the community forum from Profile and checks the web view's first load. The page address
 * shown and the one loaded must match. The Authorization header sent with the load must carry a
 * bearer token that the server's auth side maps back to the signed-in member's user id.
 */
package com.rentetia.tec.jobs.services

import android.webkit.WebView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.jobs.openProfileTab
import com.rentetia.tec.ui.activities.DiscourseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Job 27: Profile, Community forum: the forum opens its sign-in page in the web view (the first visit), sent
 * with a bearer token that the server issued to the member.
 */
@RunWith(AppTestRunner::class)
class CommunityForumTest {
    @Test
    fun forumOpensSignedIn() {
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.openProfileTab()
        driver.scrollTo("Community forum")
        driver.tap("Community forum")
        driver.settle(2000)
        assertTrue(driver.screen(), driver.activity is DiscourseActivity)
        val page = "https://community-login.example/discourse/core/"
        assertNotNull(driver.screen(), driver.find("URL: $page"))

        val web = shadowOf(driver.find("community_webview") as WebView)
        assertEquals(page, web.lastLoadedUrl)
        // Removing the "Bearer " prefix leaves the bare token. The !! fails the test if no
        // Authorization header was sent.
        val bearer = web.lastAdditionalHttpHeaders["Authorization"]!!.removePrefix("Bearer ")
        assertEquals("u-bob", StubServer.start().auth().userIdOf(bearer))
    }
}
