/*
 * Hosts a WebView in a dialog that loads a payment url and reports the outcome to a
 * DialogForResultCallback. The fragment is made through Builder, which hands its values to the
 * private constructor. Each navigation is checked for a "type" query parameter: success reports
 * success, while failure, error and cancelled report failure, and the dialog then closes. Back
 * press, cancel and the close button all open showConfirmButton, which asks the user before
 * reporting failure with the original url.
 */
package com.rentetia.tec.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.interfaces.DialogForResultCallback
import com.rentetia.tec.ui.customviews.GenericDialogView

/**
 * The constructor is private, so Builder.build is the only way to create this fragment.
 */
class PaymentWebDialogFragment private constructor(private val callback: DialogForResultCallback?, private val title: String?, private val url: String?, private val tracking_label: String?) :
    BaseDialogFragment() {

    private var errorRedirectionUrl: String? = null
    private var mCloseButton: ImageView? = null
    private var mWebView: WebView? = null
    private var transactionId: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses are intercepted here so they open the confirmation prompt instead of
        // closing the dialog.
        return object : Dialog(requireActivity(), this.theme){
            override fun onBackPressed() {
                showConfirmButton()
            }
        }
    }

    /**
     * A cancel is also routed to the confirmation prompt rather than reported directly.
     */
    override fun onCancel(dialog: DialogInterface) {
        showConfirmButton()
    }

    fun showConfirmButton() {

        val confirmLabel = resources.getString(R.string.button_confirm)
        val cancelLabel = resources.getString(R.string.button_cancel)
        // The prompt is not cancelable, so only its buttons close it; listeners start null and are
        // replaced after show(), because getButton returns the buttons only once the dialog is
        // shown.
        val materialAlertDialog =
            MaterialAlertDialogBuilder(activity as Context).setPositiveButton(confirmLabel, null)
                .setNegativeButton(cancelLabel, null)
                .setCancelable(false)
                .setView(GenericDialogView(activity as Context, getString(R.string.cancel_payment), getString(R.string.cancel_payment_message)))
                .show()

            // Setting a custom listener stops the automatic dismiss, so both listeners dismiss
            // explicitly.
            materialAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Confirming reports failure with the url the dialog was built with, not the page
                // currently shown.
                callback?.onResultFailed(Uri.parse(url))
                materialAlertDialog.dismiss()
                // Closes the prompt first, then the payment dialog itself.
                dismiss()
            }

            materialAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                materialAlertDialog.dismiss()
            }
    }

    private fun dismissAndResultNeutral(){
        callback?.onResultNeutral(Uri.parse(url))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = layoutInflater.inflate(R.layout.fragment_payment_web_dialog, container, false)

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        WebView.setWebContentsDebuggingEnabled(true)

        // Close button
        val closeBtn = rootView.findViewById<ImageView>(com.tec.tec.R.id.close_button)
        // The close button does not exit directly; it goes through the same confirmation as back.
        closeBtn.setOnClickListener { showConfirmButton() }

        mWebView = rootView.findViewById(R.id.web_view)
        // Settings are applied before loadUrl at the end of this method, so the first page already
        // runs with JavaScript enabled.
        val settings = mWebView?.settings
        settings?.javaScriptEnabled = true
        settings?.loadWithOverviewMode = true
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        mWebView!!.webViewClient =
            object : WebViewClient() {
                // Only the WebResourceRequest overload is overridden.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    request?.let {
                        Log.d("TAG", it.url.toString())
                        val url = it.url
                        // For example, a redirect to ".../return?type=success&x=1" gives type
                        // "success", calls onResultSuccess and returns true, so the WebView does
                        // not load it; a missing or unknown type such as "pending" goes to super
                        // and loads normally.
                        val type = url.getQueryParameter("type")

                        if (type != null) {
                            when (type) {
                                "success" -> {
                                    callback?.onResultSuccess(url)
                                    this@PaymentWebDialogFragment.dismiss()
                                    return true
                                }
                                "failure" -> {
                                    callback?.onResultFailed(url)
                                    this@PaymentWebDialogFragment.dismiss()
                                    return true
                                }
                                "error" -> {
                                    val orderIdPattern = Regex("transaction_id=([a-z0-9-]+)")
                                    val errorRedirectionUrlPattern = Regex("order_id=([^&]+)")

                                    callback?.onResultFailed(url)
                                    this@PaymentWebDialogFragment.dismiss()
                                    return true
                                }
                                "cancelled" -> {
                                    /**
                                     * dismiss the dialog for result cancel
                                     */

                                    callback?.onResultFailed(url)
                                    // A cancelled payment is reported through onResultFailed, the
                                    // same as failure and error.
                                    this@PaymentWebDialogFragment.dismiss()
                                    return true
                                }
                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

        // Without a url nothing is loaded and the WebView stays empty.
        if (url != null) {
            val orderIdPattern = Regex("TransactionId=([a-z0-9-]+)")
            val errorRedirectionUrlPattern = Regex("ErrorRedirectionUrl=([^&]+)")

            // The match is case-sensitive and the group takes lowercase letters, digits and
            // hyphens: "TransactionId=ab12-3&x" gives "ab12-3", while "TransactionId=AB12" gives
            // null.
            transactionId = orderIdPattern.find(url)?.groupValues?.get(1)

            // The group runs to the next "&" or the end, so "ErrorRedirectionUrl=abc&y=1" gives
            // "abc".
            errorRedirectionUrl = errorRedirectionUrlPattern.find(url)?.groupValues?.get(1)
            mWebView?.loadUrl(url)
        }

        return rootView
    }

    /**
     * Each setter returns the same builder for chaining, and build uses the current values; if
     * callback is never set, outcomes are not reported.
     */
    data class Builder(private var callback: DialogForResultCallback? = null, private var title: String? = null, private var url: String? = null, private var tracking_label: String? = null) {

        fun callback(callback: DialogForResultCallback) = apply { this.callback = callback }
        fun title(title: String?) = apply { this.title = title }
        fun url(url: String?) = apply { this.url = url }
        fun tracking_label(tracking_label: String?) = apply { this.tracking_label = tracking_label }


        fun build() = PaymentWebDialogFragment(callback, title, url, tracking_label)
    }

    companion object {

        const val TAG = "PaymentWebDialogFragment"
    }
}
