package com.rentetia.tec.jobs.services

import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.ui.activities.VirtualMailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Job 41: Alice's profile has a virtual mailbox: the speed dial offers Virtual mail, which signs her in to the
 * mailbox through its single sign-on link; a file input of the page asks for storage, and a denial answers it. Bob has none: his speed dial has no Virtual mail.
 */
@RunWith(AppTestRunner::class)
class VirtualMailTest {
    @Test
    fun virtualMailOpensTheMailbox() {
        val mailbox = stored("mailboxes").single()
        val driver = openAlicesVirtualMail()
        assertTrue(driver.screen(), driver.activity is VirtualMailActivity)
        val url = shadowOf(driver.find("community_webview") as WebView).lastLoadedUrl
        assertTrue(url, url.startsWith(mailbox.str("loginUrl") + "?sso="))
    }

    @Test
    fun pageFileInputIsAnsweredWhenStorageIsDenied() {
        val driver = openAlicesVirtualMail()
        // the page's file input asks for files; the app asks for storage first, and the user denies it
        val webView = driver.find("community_webview") as WebView
        var answers = 0
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { uris: Array<Uri>? -> if (uris == null) answers++ }, params)
        driver.settle()
        driver.answerPermission(false)
        // the input is released with no files, so the page can open it again
        assertEquals(1, answers)
    }

    /** Alice signs in and opens Virtual mail from the speed dial. */
    private fun openAlicesVirtualMail(): AppDriver {
        val driver = signIn("alice@example.com", "Password1!")
        driver.tap("fab")
        driver.tap("Virtual mail")
        driver.settle(1000)
        return driver
    }

    @Test
    fun noMailboxNoVirtualMail() {
        val driver = signIn("bob@example.com", "Secret2!x")
        driver.tap("fab")
        assertNotNull(driver.screen(), driver.find("Help desk"))
        assertNull(driver.screen(), driver.find("Virtual mail"))
    }
}
