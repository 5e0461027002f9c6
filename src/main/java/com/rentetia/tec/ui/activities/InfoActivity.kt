/*
 * Shows a web page whose address is a language-specific site root followed by a path from the
 * intent extras, and can act as a terms acceptance screen. When the launching-mode extra is true,
 * the agree button is shown; pressing it stores an acceptance flag in shared preferences, logs the
 * event to analytics and finishes with RESULT_OK. Load failures show a GenericDialog whose
 * callback is this activity, so the dialog's OK reaches ok(). Pressing back finishes with
 * RESULT_CANCELED.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.SharedPrefUtils

import im.delight.android.webview.AdvancedWebView

class InfoActivity : BaseActivity(), GenericDialogListener {

    /**
     * Read once in onCreate; it sets the agree button's visibility and the toolbar flag passed to
     * initToolbar.
     */
    private var isLaunchingMode: Boolean = false
    private lateinit var titleString: String
    private lateinit var url: String
    private lateinit var toolbarTitle: BarTitleTextView
    private lateinit var agreeButton: CustomButton
    private lateinit var webView: AdvancedWebView

    companion object {
        /**
         * Key for a boolean extra; an intent without it gets false.
         */
        val EXTRA_IS_LAUNCHING_MODE = "EXTRA_IS_LAUNCHING_MODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        // The !! makes onCreate throw if the intent carries no extras bundle at all, so callers
        // must always pass extras.
        isLaunchingMode = intent.extras!!.getBoolean(EXTRA_IS_LAUNCHING_MODE, false)
        titleString = intent.extras?.getString("title") ?: ""
        // If the "url" extra is absent, Kotlin string concatenation appends the text "null" to the
        // site root.
        url = getTECWebsiteBaseUrl() + intent.extras!!.getString("url")
        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        initToolbar(toolbar, titleString, !isLaunchingMode)
        agreeButton = findViewById(R.id.button_agree)
        // The agree button is visible only in launching mode, so only that mode can produce
        // RESULT_OK.
        agreeButton.visibility = if (!isLaunchingMode) View.GONE else View.VISIBLE

        webView = findViewById(R.id.info_web_view)
        // The SSL and HTTP auth overrides keep the default handling from super and only add an
        // analytics debug message.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                Mixpanel.instance.debugMessage("onReceivedSslError: $error")
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
                Mixpanel.instance.debugMessage("onReceivedHttpAuthRequest: $realm")
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // The older callback hides the web view before the connection error dialog
                // appears.
                webView.visibility = View.GONE
                showPrompt(resources.getString(R.string.error), resources.getString(R.string.connection_error))
            }

            // The newer callback shows the dialog only for host lookup failures and leaves the web
            // view visible.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // -2 is WebViewClient.ERROR_HOST_LOOKUP
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error.errorCode == -2) {
                    showPrompt(getString(R.string.error), getString(R.string.connection_error))
                    Mixpanel.instance.debugMessage("onReceivedError: " + error.errorCode + "  - " + error.description)
                }
            }
        }
        // The client is installed before this load, so errors from the first request reach the
        // handlers above.
        webView.loadUrl(url)

        agreeButton.setSafeOnClickListener {
            // The acceptance flag key carries a suffix, so a flag stored under any other key is
            // not read here.
            SharedPrefUtils.putBoolean("hasAgreedTNC_2_3", true)
            Mixpanel.instance.acceptTnc()
            this.setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Picks the suffix at the user's language position and maps it to a site root; e.g. "ja" gives
     * the Japanese root. A suffix not listed, such as "de", is returned as-is, giving a url of
     * "de" plus the path.
     */
    private fun getTECWebsiteBaseUrl(): String {
        val languageWebSuffix = resources.getStringArray(R.array.language_url_sufix)
        val languageSuffix =
            languageWebSuffix[UserController.getCurrentUserLanguagePosition(this)]
        when (languageSuffix) {
            "en" -> return "https://www.officehub.example/"
            "zh-Hans" -> return "https://cn.officehub.example/"
            "zh-Hant" -> return "https://www.officehub.example/zh-tw/"
            "ja" -> return "https://www.officehub.example/ja-jp/"
            "ko" -> return "https://kr.officehub.example/"
        }
        return languageSuffix
    }

    /**
     * Reads the same suffix array but maps only the Chinese variants: "zh-Hans" becomes "CN",
     * "zh-Hant" becomes "TW", and "en" stays "en".
     */
    private fun getLanguageCode(): String {
        val languageWebSuffix = resources.getStringArray(R.array.language_url_sufix)
        var currenCode = languageWebSuffix[UserController.getCurrentUserLanguagePosition(this)]
        if (currenCode == "zh-Hans") {
            currenCode = "CN"
        } else if (currenCode == "zh-Hant") {
            currenCode = "TW"
        }
        return currenCode
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The result is set after super.onBackPressed() has already run.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun showPrompt(title: String, message: String) {
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        val dialog = GenericDialog()
        dialog.arguments = args
        dialog.setCallback(this)
        // The dialog is tagged with this activity's local class name in the fragment manager.
        dialog.show(supportFragmentManager, localClassName)
    }

    override fun ok() {
        // OK only sets RESULT_CANCELED; the activity stays open until it is closed some other way.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun cancel() {

    }

}
