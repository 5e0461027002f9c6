/*
 * Loads a URL taken from intent extras into an AdvancedWebView, under a toolbar titled from
 * another extra. A listener shows a password-change success dialog whenever a finished page URL
 * contains "/login". A WebViewClient turns load failures into an error dialog and logs some
 * failures and SSL or HTTP auth events to Mixpanel. Every prompt goes through showPrompt as a
 * GenericDialog with this activity as its listener. Pressing OK in any of them closes the activity
 * with RESULT_CANCELED.
 */
package com.rentetia.tec.ui.activities

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import im.delight.android.webview.AdvancedWebView

/**
 * An activity for showing web content in an [AdvancedWebView].
 * <p/>
 * The toolbar's title should be given as extra of the receiving [android.content.Intent].
 * The URL should be provided as an additional extra in the [android.content.Intent].
 * <p/>
 * When a page containing "/login" finishes loading, a change password success prompt is shown.
 */
class WebBrowserActivity : BaseActivity(), GenericDialogListener {
    companion object {
        val EXTRA_IS_LAUNCHING_MODE = "EXTRA_IS_LAUNCHING_MODE"
    }

    private lateinit var titleString: String
    private lateinit var url: String
    private lateinit var webView: AdvancedWebView
    private lateinit var toolbarTitle: BarTitleTextView
    private var isLaunchingMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_info)
        // A missing title extra falls back to an empty string.
        titleString = intent.extras?.getString("title") ?: ""
        // The `!!` throws when the intent has no extras, and a missing "url" key becomes the
        // literal text "null" through toString().
        url = intent.extras!!.getString("url").toString()
        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        initToolbar(toolbar, titleString, !isLaunchingMode)

        webView = findViewById(R.id.info_web_view)
        webView.setListener(this, object : AdvancedWebView.Listener {
            override fun onPageStarted(url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(url: String?) {
                if (url != null && url.contains("/login")) {
                    showPrompt("", getString(R.string.change_password_success))
                }
            }

            override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
            }

            override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
            }

            override fun onExternalPageRequest(url: String?) {
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            }
        })

        webView.setWebViewClient(object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // On API 23 and above, only host-lookup failures raise the connection prompt and a
                // Mixpanel log of the code and description. Every other error only passes through
                // to super.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (error.errorCode == ERROR_HOST_LOOKUP) { // offline
                        val title = getString(R.string.error)
                        val msg = getString(R.string.connection_error)
                        showPrompt(title, msg)
                        Mixpanel.getInstance().debugMessage("onReceivedError: " + error.errorCode + "  - " + error.description)
                    }
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Hides the web view before prompting, so only the error dialog is left on screen;
                // any error code takes this path.
                webView.visibility = View.GONE
                val title = resources.getString(R.string.error)
                val msg = resources.getString(R.string.connection_error)
                showPrompt(title, msg)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The default WebViewClient handling cancels the load on an SSL error, and the
                // error is then logged.
                super.onReceivedSslError(view, handler, error)
                Mixpanel.getInstance().debugMessage("onReceivedSslError: $error")
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // The default handling cancels the authentication request, and the realm is then
                // logged.
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
                Mixpanel.getInstance().debugMessage("onReceivedHttpAuthRequest: $realm")
            }
        })
        webView.loadUrl(url)
    }

    /**
     * Grab the parameter used by WebView to load language based contents.
     *
     * @return string of language code
     */
    private fun getLanguageCode(): String {
        // Picks the entry at the user's language position, which must be a valid index into this
        // array. The two Chinese codes map to "CN" and "TW", and anything else, such as "en", is
        // returned unchanged.
        val languageCodeList = resources.getStringArray(R.array.language_url_sufix)
        val language = languageCodeList[UserController.getCurrentUserLanguagePosition(this)]
        return if (language == "zh-Hans") {
            "CN"
        } else if (language == "zh-Hant") {
            "TW"
        } else {
            language
        }
    }

    override fun showPrompt(title: String, message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)
        val dialog = GenericDialog()
        dialog.arguments = bundle
        dialog.setCallback(this)
        // The activity's local class name is used as the fragment tag.
        dialog.show(supportFragmentManager, localClassName)
    }

    override fun ok() {
        // This also runs after the success prompt, so the caller always gets RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Cancelling leaves the page open.
     */
    override fun cancel() {}
}
