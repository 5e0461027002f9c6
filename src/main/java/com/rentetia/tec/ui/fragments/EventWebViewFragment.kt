/*
 * Shows an event page in an embedded web view and sends the stored access token as a bearer
 * Authorization header. newInstance keeps the address in the arguments. onCreateView configures
 * the view, attaches a listener and loads that address. The listener shows a progress dialog when
 * a page starts and hides it when the page finishes. On pages whose address contains "/register/",
 * it runs a script that fills the form from the current user. currentUrl is updated on each
 * finished page and lets goBack refuse to leave an order confirmation page.
 */
package com.rentetia.tec.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.ui.dialog.GenericProgressDialog
import com.rentetia.tec.utils.SharedPrefUtils
import im.delight.android.webview.AdvancedWebView
import java.util.Formatter
import java.util.Locale

class EventWebViewFragment : BaseFragment() {

    // Kept in the arguments, which a fragment the system rebuilds gets back.
    private var url: String?
        get() = arguments?.getString("url")
        set(value) { arguments = Bundle().apply { putString("url", value) } }
    private var myWebView: AdvancedWebView? = null
    /**
     * Created in onCreateView, then shown and dismissed by the listener's page callbacks.
     */
    private var eventsProgressBar: GenericProgressDialog? = null
    /**
     * Holds the last address passed to onPageFinished and stays null until the first page
     * finishes.
     */
    private var currentUrl: String? = null

    companion object {
        fun newInstance(url: String): BaseFragment {

            val eventWebView = EventWebViewFragment()
            // Assigning url replaces the arguments with a new Bundle that holds only this address.
            eventWebView.url = url
            return eventWebView
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_web_view, container, false)
        myWebView = view.findViewById<AdvancedWebView>(R.id.events_webview)

        eventsProgressBar = GenericProgressDialog.newInstance()
        eventsProgressBar?.message = getString(R.string.progress_loading)

        // JavaScript must stay enabled because the registration prefill below runs through
        // evaluateJavascript. Pages that mix insecure content into secure ones are blocked.
        myWebView!!.settings.run {
            javaScriptEnabled = true
            displayZoomControls = false
            loadsImagesAutomatically = true
            builtInZoomControls = false
            pluginState = WebSettings.PluginState.ON
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        myWebView?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        val authToken = SharedPrefUtils.getString("access_token", "")
        // The header is added before loadUrl further down, so the first request already carries
        // it.
        myWebView?.addHttpHeader("Authorization", "Bearer ${authToken!!}")
        myWebView?.setListener(activity, object : AdvancedWebView.Listener {
            override fun onPageStarted(url: String, favicon: Bitmap?) {
                // These checks stop a second page start, such as a redirect, from showing the same
                // dialog again. Nothing is shown while the fragment has no manager.
                if (!eventsProgressBar!!.isShowing && !eventsProgressBar!!.isAdded && fragmentManager != null) {
                    eventsProgressBar!!.show(fragmentManager!!, "progress_events")
                }
            }

            override fun onPageFinished(url: String) {
                currentUrl = url
                if (eventsProgressBar?.isShowing!! && eventsProgressBar?.isAdded!!) {
                    eventsProgressBar?.dismiss()
                }

                // Prefill the registration form with the signed-in user's details
                if (url.contains("/register/")) {
                    // When UserController has no user the form is left untouched. Each null field
                    // is written as an empty value.
                    UserController.getInstance().user?.let {
                        val firstname = escapeJs(it.firstName ?: "")
                        val lastname = escapeJs(it.lastName ?: "")
                        val email = escapeJs(it.email ?: "")
                        val company = escapeJs(it.description ?: "")
                        val js = StringBuilder()
                        // The positional %1$s to %4$s place first name, last name, email and
                        // description into the script in that order. For example, O'Neil is
                        // inserted as O\'Neil, so the quote does not end the literal.
                        val formatter = Formatter(js, Locale.US)
                        formatter.format("var inputFieldName = document.getElementById('id_first_name'); " +
                                " inputFieldName.value = '%1\$s';" +
                                " var inputFieldLastname = document.getElementById('id_last_name'); " +
                                "inputFieldLastname.value = '%2\$s'; " +
                                "var inputEmail = document.getElementById('id_email'); " +
                                "inputEmail.value = '%3\$s'; " +
                                "var inputCompany = document.getElementById('id_company'); " +
                                "inputCompany.value = '%4\$s';",
                                firstname, lastname, email, company)
                        // The script's result is ignored.
                        myWebView!!.evaluateJavascript(js.toString()) {}
                    }
                }
            }

            override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
                eventsProgressBar?.dismiss()
                // The error report carries the failing address, the error description and the last
                // token refresh time, which is an empty string when none was stored.
                val lastTokenRefresh = SharedPrefUtils.getString("last_time_refresh_token", "") ?: ""
                Mixpanel.getInstance().errorReportInEvent(failingUrl, "", description, lastTokenRefresh)
            }

            override fun onDownloadRequested(url: String, suggestedFilename: String, mimeType: String, contentLength: Long, contentDisposition: String, userAgent: String) {
            }

            override fun onExternalPageRequest(url: String) {
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            }

        })

        // Without a url argument the view stays blank.
        if (this.url != null) {
            myWebView?.loadUrl(this.url)
        }

        return view
    }

    // Makes a value safe to place inside a single-quoted JavaScript string literal
    private fun escapeJs(value: String): String {
        // Backslashes are doubled before quotes are escaped. Reversing that order would turn it's
        // into it\'s and then it\\'s, leaving the quote unescaped.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_web_view
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    fun goBack() {
        // Nothing happens before the first page finishes, on an order confirmation page, or when
        // the web view has no history.
        if (currentUrl!= null && !currentUrl!!.contains("/orderconfirmation/") && myWebView!!.canGoBack()) {
            myWebView!!.goBack()
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
