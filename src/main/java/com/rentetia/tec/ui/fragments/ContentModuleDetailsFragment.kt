/*
 * Shows one content module passed in through the fragment arguments: a title, a thumbnail that
 * Glide loads into a drawee view, and a markdown description rendered in a WebView-based
 * MarkdownView. After the view is created, the argument is read back and fetchContentModuleDetails
 * fills the views. It hands the description to updateMarkdownView, which rewrites image URLs and
 * installs a client that resizes images once the page finishes loading. That client also sends
 * tapped links to an external viewer and logs them for analytics. A separate helper turns http and
 * https text in a TextView into clickable spans that report to a callback interface.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import br.tiagohm.markdownview.MarkdownView
import br.tiagohm.markdownview.css.InternalStyleSheet
import br.tiagohm.markdownview.css.styles.Github
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.ui.activities.ContentModuleDetailsActivity
import com.rentetia.tec.ui.customviews.RegularTextView
import java.util.regex.Pattern
import android.widget.TextView

class ContentModuleDetailsFragment : BaseFragment() {

    /**
     * Stores the possibly null item as a Parcelable under the activity's extra key, and
     * onViewCreated reads it back from the same key.
     */
    fun newInstance(contentModuleItem: ContentModuleItem?): ContentModuleDetailsFragment {
        val fragment = ContentModuleDetailsFragment()
        val bundle = Bundle()
        bundle.putParcelable(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS, contentModuleItem)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * These are bound in onCreateView from the inflated layout, so they must be set before
     * onViewCreated calls fetchContentModuleDetails, which uses them.
     */
    private lateinit var contentModuleImageView: SimpleDraweeView
    private lateinit var contentModuleTitleTextView: TextView
    private lateinit var contentModuleDescriptionTextView: RegularTextView
    private lateinit var markdownView: MarkdownView

    /**
     * This is null when the fragment has no arguments or the stored value is not a
     * ContentModuleItem; later code then falls back to empty text and skips analytics.
     */
    private var contentModuleItem: ContentModuleItem? = null

    private val mStyle: InternalStyleSheet = Github()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_content_module, container, false)
        contentModuleImageView = root.findViewById(R.id.contentModuleImageView)
        contentModuleTitleTextView = root.findViewById(R.id.contentModuleTitleTextView)
        contentModuleDescriptionTextView = root.findViewById(R.id.contentModuleDescriptionTextView)
        markdownView = root.findViewById(R.id.mark_view)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null instead of throwing if the bundle holds a Parcelable of
        // another type.
        contentModuleItem = arguments?.getParcelable<Parcelable>(ContentModuleDetailsActivity.EXTRA_CONTENT_MODULE_DETAILS) as? ContentModuleItem
        fetchContentModuleDetails()
    }

    override fun getLayoutId() = R.layout.fragment_content_module

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    private fun fetchContentModuleDetails() {
        val contentModuleTitle = contentModuleItem?.contentModuleName ?: ""
        contentModuleTitleTextView.text = contentModuleTitle
        // Glide shows the art drawable as a placeholder while the thumbnail loads.
        Glide.with(activity as Context).load( contentModuleItem?.contentModuleThumbnail ?: "").placeholder(
                R.drawable.art).into(contentModuleImageView)

        val contentModuleDescription = contentModuleItem?.contentModuleDescription ?: ""
        updateMarkdownView(contentModuleDescription)
    }

    private fun resetImageSize() {
        // The injected script caps each img at the page width and lets its height follow, which
        // keeps the aspect ratio; it needs JavaScript, which updateMarkdownView enables first.
        markdownView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {var img = objs[i];  img.style.maxWidth = '100%'; img.style.height = 'auto'; }})()")
    }

    private fun updateMarkdownView(markDownString: String) {
        markdownView.settings.javaScriptEnabled = true

        val webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs after each page load, so images are fitted only once the rendered HTML
                // exists.
                resetImageSize()
            }

            // Every link navigation is intercepted: returning true keeps the WebView on the
            // module, and the URL opens in whatever app handles ACTION_VIEW.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                // Analytics fire only for the two known content types; other types and a null item
                // still open the link.
                contentModuleItem?.let {
                    if (it.contentType == "homepageContentModule") {
                        Mixpanel.getInstance().clickHomeContentUrl(it, url)
                    } else if (it.contentType == "memberBenefit") {
                        Mixpanel.getInstance().clickMemberBenefitsContentUrl(it, url)
                    }
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            }
        }

        markdownView.webViewClient = webViewClient
        markdownView.webChromeClient = WebChromeClient()

        // Prefix every markdown image URL with "https:"
        var markDownString = markDownString
        // Group 1 takes the URL lazily up to optional whitespace, an optional quoted title in
        // group 2, and the closing parenthesis; the alt text inside the brackets is skipped.
        val pattern = Pattern.compile("""!\[[^\]]*\]\((.*?)\s*("(?:.*[^"])")?\s*\)""")
        val matcher = pattern.matcher(markDownString)
        val rewritten = StringBuilder()
        var lastEnd = 0
        while (matcher.find()) {
            val url = matcher.group(1)
            Log.d(this.javaClass.name, "markDownString: ${matcher.group(0)}")
            Log.d(this.javaClass.name, "markDownString: $url")
            rewritten.append(markDownString, lastEnd, matcher.start(1)).append("https:").append(url)
            lastEnd = matcher.end(1)
        }
        // Appends the tail after the last match; with no matches, this copies the whole string
        // unchanged.
        rewritten.append(markDownString, lastEnd, markDownString.length)
        markDownString = rewritten.toString()

        markdownView.loadMarkdown(markDownString)
    }

    private fun setLinkclickEvent(tv: TextView, clickInterface: HandleLinkClickInsideTextView) {
        val text = tv.text.toString()
        val pattern = Pattern
                .compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");
        val matcher = pattern.matcher(tv.text);
        while (matcher.find()) {
            val start = matcher.start();
            val end = matcher.end();
            // Rebuilding from tv.text on each pass keeps the spans added earlier, because the
            // TextView now holds the spanned text; match offsets stay valid because the characters
            // never change.
            val spanText = SpannableString(tv.text);
            val span = InternalURLSpan();
            span.text = text.substring(start, end)
            span.clickInterface = clickInterface
            spanText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.text = spanText;
        }
        tv.linksClickable = true;
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        tv.movementMethod = LinkMovementMethod.getInstance();
        tv.isFocusable = false;
    }

    interface HandleLinkClickInsideTextView {
        fun onLinkClicked(url: String?)
    }

    class InternalURLSpan : ClickableSpan() {
        var clickInterface: HandleLinkClickInsideTextView? = null
        var text: String? = null
        override fun onClick(widget: View) {
            // clickInterface must be set before a click happens; setLinkclickEvent assigns it
            // right after creating each span.
            clickInterface!!.onLinkClicked(text)
        }
    }

}
