/*
 * Shows one FAQ entry from Contentful in a WebView over a transparent window. onCreate looks up
 * the user's city and country in the local database, then fetchContentModuleDetail queries
 * Contentful on a background thread for the most recently updated FAQ entries in the app's
 * language. The first entry's description goes to the WebView on the UI thread. A nested
 * WebChromeClient swaps the WebView for the page's full-screen custom view and forces landscape,
 * then restores both on exit. WebView history is carried through saved instance state, and onPause
 * sends a view-end analytics event once an entry has loaded.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.QueryOperation
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ContentfulLoader
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import kotlinx.android.synthetic.main.activity_content_module_fullscreen_details.*

class ContentModuleDetailsFullScreenActivity : BaseActivity() {
    // Page n of the query skips n × 20 entries, so page 0 fetches entries 0–19 and page 2 fetches
    // entries 40–59.
    private val PAGE_SIZE = 20

    private var contentModuleItem: ContentModuleItem? = null

    // Page 0 also turns on the progress indicator before the fetch.
    private var currentPage: Int = 0

    private var userCity: City? = null
    private var userCountry: Country? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_module_fullscreen_details)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // With no profile or city id, lookups use id 0, and the country lookup does the same when
        // no city is found.
        val userCityID = UserController.getInstance().clientProfile?.cityId ?: 0
        userCity = TecDatabase.getInstance().getCityByCityId(userCityID)
        userCountry = TecDatabase.getInstance().getCountryByCountryId(userCity?.countryId ?: 0)

        fetchContentModuleDetail()

        closeButton.setOnClickListener({ finish() })
    }

    private fun fetchContentModuleDetail() {
        if (currentPage == 0) {
            showProgress(true)
        }

        val entries = ArrayList<ContentModuleItem>()
        val city = userCity?.name
        val country = userCountry?.name
        // The network call runs on a new plain thread; views are touched only through
        // runOnUiThread in updateMarkdownView.
        val thread = Thread(Runnable {
            try {
                val language = this.getAppLanguage()
                // Filters to the faq content type and to the language name from getAppLanguage,
                // newest update first, one page at a time.
                val resourceArray = ContentfulLoader.getInstance().client
                        .fetch(CDAEntry::class.java)
                        .withContentType("faq")
                        .where("fields.language", QueryOperation.Matches, language)
                        .reverseOrderBy("sys.updatedAt")
                        .skip(currentPage * PAGE_SIZE)
                        .limit(PAGE_SIZE)
                        .all().items()
                // Only CDAEntry results are wrapped; anything else in the result list is skipped.
                for (resource in resourceArray) {
                    if (resource is CDAEntry) {
                        val tag = resource.getField<String>("tag")
                        val entryContentModule= ContentModuleItem("faq",resource)
                        entries.add(entryContentModule)
                    }
                }

                // Only the first, most recently updated entry is shown. With no results the
                // WebView stays empty and contentModuleItem stays null, so onPause sends nothing.
                if (entries.size > 0){
                    contentModuleItem = entries[0]
                    updateMarkdownView(contentModuleItem?.contentModuleDescription)
                }

                showProgress(false)

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                showProgress(false)
                // A connection prompt appears only when the exception has a cause; other
                // exceptions are only printed.
                if (e.cause != null) {
                    val title = resources.getString(R.string.error)
                    val message = resources.getString(R.string.connection_error)
                    showPrompt(title, message)
                }
            } finally {
                // Runs on every path, so the indicator is hidden even if an Error escapes the
                // catch.
                showProgress(false)
            }
        })
        thread.start()
    }

    private fun getAppLanguage():String{
        val codes = resources.getStringArray(R.array.language_codes).asList()
        val paths = resources.getStringArray(R.array.language_url_sufix).asList()
        // Finds the user's language in language_url_sufix and takes the code at the same index in
        // language_codes. When it is not found, indexOf gives -1, max turns it into 0, and the
        // first code is used.
        val displayValues = codes[Math.max(paths.indexOf(UserController.getInstance().language), 0)]
        // Turns the code into the language name stored in Contentful entries; unknown codes fall
        // back to English.
        return when (displayValues) {
            "en" -> "English"
            "ja" -> "Japanese"
            "ko" -> "Korean"
            "zh_CN" -> "Chinese (Simplified)"
            "zh_TW" -> "Chinese (Traditional)"
            else -> "English"
        }
    }

    // Settings are applied on each call. The description is passed to loadData unconverted, and a
    // null description leaves the WebView configured but empty.
    private fun updateMarkdownView(markDownString:String?) {
        runOnUiThread(Runnable {
            webView.webChromeClient = MyWebChromeClient(this, webView)
            webView.settings.javaScriptEnabled = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            markDownString?.let {
                webView.loadData(markDownString, null, null)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        contentModuleItem?.let {
            Mixpanel.getInstance().viewContentModuleEnd(it)
        }
    }

    //handle full screen webView
    private class MyWebChromeClient
    (var activity: Activity, var webView: WebView) : WebChromeClient() {

        // A non-null callback means a custom view is currently shown in place of the WebView.
        private var myCallback: WebChromeClient.CustomViewCallback? = null
        private var myView: View? = null

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

            // A second show request while one is active notifies the held callback, clears it and
            // returns without showing the new view.
            if (myCallback != null) {
                myCallback!!.onCustomViewHidden()
                myCallback = null
                return
            }

            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            // The custom view takes the WebView's place in the same parent, which must be a
            // ViewGroup.
            val parent = webView.parent as ViewGroup
            parent.removeView(webView)
            parent.addView(view)
            myView = view
            myCallback = callback
        }

        override fun onHideCustomView() {
            // Puts the WebView back in the custom view's parent and notifies the page that the
            // custom view is gone.
            if (myView != null) {

                if (myCallback != null) {
                    myCallback!!.onCustomViewHidden()
                    myCallback = null
                }

                val parent = myView!!.parent as ViewGroup
                parent.removeView(myView)
                parent.addView(webView)
                myView = null

            }
            // Returns to sensor portrait even when no custom view was held.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // WebView.saveState stores its back/forward history in the bundle, and
        // onRestoreInstanceState reads it back.
        webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }
}
