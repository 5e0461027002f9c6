/*
 * Hosts a WebView that shows the community site and sends the stored token as a Bearer header.
 * loadBaseUrl picks a start address from the "first_time" flag and refreshes the token first when
 * the last refresh is more than 59 minutes old. It then loads that address with returnUrl
 * appended. doUpdateVisitedHistory turns each visited page into returnUrl and saves it to shared
 * prefs, so a later start resumes on that page. A sign-in page restarts the load through
 * loadBaseUrl. Page uploads go through a chooser started by openMyFileChooser, and
 * onActivityResult answers the pending filePathCallback.
 */
package com.rentetia.tec.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.ui.fragments.CommunityOldFragment
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.PermissionHelper
import com.rentetia.tec.utils.PermissionUtils
import com.rentetia.tec.utils.SharedPrefUtils

import im.delight.android.webview.AdvancedWebView

import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class DiscourseActivity : BaseActivity() {

    /**
     * Request code of the chooser opened for onShowFileChooser; onActivityResult answers
     * filePathCallback only for results carrying this code.
     */
    private val INPUT_FILE_REQUEST_CODE = 1

    private lateinit var communityWebView: AdvancedWebView
    private lateinit var communityProgress: ProgressBar
    /**
     * Set by initWebView: false when a saved return path exists, true when it is empty.
     */
    private var hasBackCache: Boolean = false

    /**
     * Either "" or "?returnUrl=" followed by the page path relative to COMMUNITY_ACTUAL_URL,
     * appended as is to communityUrl on each load. Example: a visited URL that is
     * COMMUNITY_ACTUAL_URL followed by "t/12" gives "?returnUrl=t/12".
     */
    private var returnUrl: String? = null
    /**
     * Base address chosen by loadBaseUrl: the login address when "first_time" is true, the plain
     * site otherwise.
     */
    private var communityUrl: String? = null
    /**
     * Site root used to cut page paths into returnUrl and by showBack to tell whether the user is
     * on the root page.
     */
    private var COMMUNITY_ACTUAL_URL: String? = null

    private lateinit var currentUrlTv: TextView
    private lateinit var returnUrlTv: TextView
    /**
     * Last URL reported by doUpdateVisitedHistory; while null, showBack ignores history and
     * depends on returnUrl alone.
     */
    private var currentUrl: String? = null

    /**
     * Pending answer for the page's file input, kept until onActivityResult answers and clears it,
     * or until a new request answers it with null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * String form of the content URI the camera writes to; onActivityResult uses it when the
     * result carries no picked URI.
     */
    private var cameraPhotoPath: String? = null
    private var uploadMessage: ValueCallback<Uri>? = null
    private var capturedImageURI: Uri? = null

    private var notificationsBar: LinearLayout? = null
    private var communityWebViewListener: CommunityOldFragment.CommunityWebViewListener? = null
    /**
     * While false, initWebView restores returnUrl from shared prefs instead of keeping the current
     * value.
     */
    private var comingFromNotification: Boolean = false

    /**
     * Token refresh subscription, kept so onDestroy can dispose it before its callbacks touch the
     * views.
     */
    private var tokenRequest: Disposable? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discourse)

        // Set before initWebView runs, because doUpdateVisitedHistory and showBack compare URLs
        // against it.
        COMMUNITY_ACTUAL_URL = "https://community.example/"

        currentUrlTv = findViewById(R.id.tv_current_url)
        returnUrlTv = findViewById(R.id.tv_return_url)

        communityWebView = findViewById(R.id.community_webview)
        communityProgress = findViewById(R.id.community_progress_bar)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val communityToolbarTitle = getString(R.string.tab_community)
        initToolbar(toolbar, communityToolbarTitle)

        // Makes the toolbar's home button and menu items arrive in onOptionsItemSelected.
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))

        // Runs last because it uses the views found above and starts the first load.
        initWebView()
    }

    private fun initWebView() {
        val webSettings = communityWebView.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.displayZoomControls = false
        webSettings?.loadsImagesAutomatically = true
        webSettings?.builtInZoomControls = false
        webSettings?.pluginState = WebSettings.PluginState.ON

        communityWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // Read with "" as default. The Authorization header built from it is replaced after each
        // token refresh in loadBaseUrl.
        val userToken = SharedPrefUtils.getString("Jwt", "")

        // Restores the path saved by doUpdateVisitedHistory, so the first load can resume on the
        // last visited page.
        if (!comingFromNotification) {
            returnUrl = SharedPrefUtils.getString("return_url", "")
        }

        if (returnUrl != "") {
            hasBackCache = false
        } else {
            hasBackCache = true
        }

        // These headers are handed to AdvancedWebView, which adds them to the page loads it
        // starts.
        communityWebView.addHttpHeader("Authorization", "Bearer " + userToken!!)
        communityWebView.addHttpHeader("OSname", "Android")
        communityWebView.addHttpHeader("OSVersion", AppUtils.getVersionName())
        communityWebView.addHttpHeader("Appversion", "2.16.1")
        communityWebView.addHttpHeader("ApibaseURL", "https://api.example")

        communityWebView.webChromeClient = webChromeClient
        communityWebView.webViewClient = webViewClient

        communityWebView.setListener(this, object : AdvancedWebView.Listener {
            override fun onPageFinished(url: String) {
            }

            // A sign-in page means the site wants a login. The load is stopped and "first_time" is
            // set to true, so loadBaseUrl restarts from the login address with the current
            // returnUrl appended.
            override fun onPageStarted(url: String, favicon: Bitmap?) {
                communityProgress.visibility = View.VISIBLE

                Log.d(javaClass.name, "loadBaseUrl: url.contains(\"/account/signin\"): ${url.contains("/account/signin")} url: $url")

                if (url.contains("/account/signin")) {
                    communityWebView.stopLoading()
                    SharedPrefUtils.putBoolean("first_time", true)
                    loadBaseUrl()
                }

                if (url.contains("/error/")) {
                    val tempUrl = communityUrl
                    val tempReturnUrl = returnUrl
                    SharedPrefUtils.getString("last_time_refresh_token", "")
                }
            }

            // Reached through AdvancedWebView's error path. It hides the WebView and shows the
            // connection prompt; the spinner is left as it is.
            override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
                SharedPrefUtils.getString("last_time_refresh_token", "")
                communityWebView.visibility = View.GONE

                val errorTitle = resources.getString(R.string.error)
                val errorDetail = resources.getString(R.string.connection_error)
                showPrompt(errorTitle, errorDetail)
            }

            override fun onDownloadRequested(url: String, suggestedFilename: String, mimeType: String, contentLength: Long, contentDisposition: String, userAgent: String) {

            }

            override fun onExternalPageRequest(url: String) {

            }

            // Runs on every history change. It refreshes the back-button state first, then
            // recomputes and saves returnUrl for the new page.
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                val canGoBack = showBack()
                communityWebViewListener?.onBackButtonUpdate(canGoBack)

                // Example: COMMUNITY_ACTUAL_URL followed by "c/news" gives "?returnUrl=c/news".
                // The root itself, or a URL not containing the root, gives "". The value is saved
                // so a new activity resumes there.
                if (url.contains(COMMUNITY_ACTUAL_URL!!) && url != COMMUNITY_ACTUAL_URL) {
                    returnUrl = "?returnUrl=" + url.replace(COMMUNITY_ACTUAL_URL!!, "")
                } else {
                    returnUrl = ""
                }
                SharedPrefUtils.putString("return_url", returnUrl!!)
                currentUrl = url

                currentUrlTv.text = "URL: $currentUrl"
                returnUrlTv.text = returnUrl
            }
        })

        // loadBaseUrl reads "first_time" synchronously before this line clears it. The first load
        // can use the login address (true is the default when the key is absent), and later loads
        // use the plain site unless a sign-in page sets the flag again.
        loadBaseUrl()

        SharedPrefUtils.putBoolean("first_time", false)
    }

    /**
     * Does nothing at all when the user is not logged in: no address is chosen and no load starts.
     */
    private fun loadBaseUrl() {
        if (UserController.instance.checkIfUserIsLogged()) {
            val isFirstTime = SharedPrefUtils.getBoolean("first_time", true)
            Log.d(javaClass.name, "loadBaseUrl:  isFirstTime: $isFirstTime")
            if (isFirstTime) {
                communityUrl = "https://community-login.example/discourse/core/"
            } else {
                communityUrl = "https://community.example/"
            }

            Log.d(javaClass.name, "loadBaseUrl: COMMUNITY_ACTUAL_URL: $communityUrl")
            communityProgress.visibility = View.VISIBLE
            val simpleDateFormat = DateUtils.getApiFormatWithHours(this)
            // An empty value leaves needToRefreshToken true. A value that fails to parse sets it
            // false, and the page loads with the header set in initWebView.
            val lastDate = SharedPrefUtils.getString("last_time_refresh_token", "")
            var needToRefreshToken = true
            try {
                /**
                 * Se verifica que la diferencia entre la fecha actual y la fecha de la ultima solicitud de Token no
                 * supere los 59 minutos
                 */
                if (lastDate != "") {
                    val refreshTokenDate = simpleDateFormat.parse(lastDate)
                    // Integer minutes from whole milliseconds. A refresh 60 minutes ago gives
                    // 3,600,000 / 1000 / 60 = 60 > 59, so it refreshes. At 59 minutes 59 seconds
                    // the result truncates to 59, so it does not.
                    needToRefreshToken = (Date().time - refreshTokenDate.time) / 1000 / 60 > 59
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                needToRefreshToken = false
            }

            Log.d(javaClass.name, "loadBaseUrl: needToRefreshToken: $needToRefreshToken")

            if (needToRefreshToken) {
                // The token is read from "Jwt" again inside the success handler, so the header
                // carries whatever value is stored there once the refresh completes.
                tokenRequest = ApiController.instance.refreshTokenRx()
                        .subscribe({ refreshTokenResponse ->
                            val userToken = SharedPrefUtils.getString("Jwt", "")

                            communityWebView.addHttpHeader("Authorization", "Bearer " + userToken!!)
                            communityWebView.loadUrl("$communityUrl$returnUrl")
                            currentUrlTv.text = "URL: $communityUrl$returnUrl"
                            returnUrlTv.text = returnUrl
                            Log.d(javaClass.name, "loadBaseUrl: returnUrl: $returnUrl")
                        }, { thr ->
                            Log.d(javaClass.name, "loadBaseUrl:failure " + thr.message)

                            // Only an UnknownHostException loads the page, with an empty bearer,
                            // and shows the prompt. Any other failure loads nothing, hides the
                            // spinner and shows the prompt.
                            if (thr is UnknownHostException) {
                                communityWebView.addHttpHeader("Authorization", "Bearer ")
                                communityWebView.loadUrl("$communityUrl$returnUrl")

                                val errorTitle = resources.getString(R.string.error)
                                val errorDetail = resources.getString(R.string.connection_error)
                                showPrompt(errorTitle, errorDetail)
                            } else {
                                communityProgress.visibility = View.GONE
                                showPrompt(resources.getString(R.string.error), resources.getString(R.string.connection_error))
                            }
                        })
            } else {
                Log.d(javaClass.name, "community_webview: ${findViewById<AdvancedWebView>(R.id.community_webview)}")
                Log.d(javaClass.name, "community_webview: url: $communityUrl -> $returnUrl")
                // No refresh is needed, so the page loads at once with the header set in
                // initWebView.
                communityWebView.loadUrl("$communityUrl$returnUrl")
                currentUrlTv.text = "URL: $communityUrl$returnUrl"
                returnUrlTv.text = returnUrl
            }
        }
    }

    /**
     * Reacts only to main-frame failures; failing images or scripts leave the page visible.
     */
    private var webViewClient = object : WebViewClient() {

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) return
            communityWebView.visibility = View.GONE
            val errorTitle = resources.getString(R.string.error)
            val errorDetail = resources.getString(R.string.connection_error)
            showPrompt(errorTitle, errorDetail)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Cancelling stops the load of the page with the bad certificate. The dialog offers
            // only a dismiss button, with no way to continue.
            handler.cancel()
            val builder = AlertDialog.Builder(this@DiscourseActivity)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    private var webChromeClient = object : WebChromeClient() {

        // These overloads pass down to the three-argument one, which hands the callback and accept
        // type to the single-URI openMyFileChooser; the capture value is not used.
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openFileChooser(uploadMsg, null)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
            openFileChooser(uploadMsg, acceptType, null)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            openMyFileChooser(uploadMsg, acceptType)
        }

        // Returning true means this activity owns filePathCallback and must answer it in
        // onActivityResult. Without the storage permission, the chooser opens only from the
        // request's callback, and a denial answers with no files.
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            if (PermissionUtils.isGranted(Manifest.permission_group.STORAGE)) {
                fileChooserParams.mode
                openMyFileChooser(webView, filePathCallback, fileChooserParams)
            } else {
                PermissionHelper.requestStorage({
                    openMyFileChooser(webView, filePathCallback, fileChooserParams)
                }, { filePathCallback.onReceiveValue(null) })
            }
            return true
        }

        // At 100 the back state is recomputed and the spinner hidden. Apart from the failure
        // branch in loadBaseUrl, this is the only place that hides the spinner shown by
        // onPageStarted and loadBaseUrl.
        override fun onProgressChanged(view: WebView, progress: Int) {
            super.onProgressChanged(view, progress)
            if (progress == 100) {
                val canGoBack = showBack()
                communityWebViewListener?.onBackButtonUpdate(canGoBack)
                communityProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Answers any earlier pending callback with null before storing the new one, since the WebView
     * expects every file request to be answered. It then opens a chooser of image picking, with
     * multiple selection, plus a camera option.
     */
    fun openMyFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // Double check that we don't have any existing callbacks
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback

        // The camera option stays only when some app handles the capture intent and a temporary
        // file could be created; otherwise the chooser offers just the content picker.
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent?.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content uri of the app's file provider: a file uri may not leave the app.
                cameraPhotoPath = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile).toString()
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cameraPhotoPath))
                // Lets the camera app write into the content URI of the photo file.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                takePictureIntent = null
            }
        }

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        val intentArray: Array<Intent>
        if (takePictureIntent != null) {
            intentArray = arrayOf(takePictureIntent)
        } else {
            intentArray = arrayOf()
        }

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // Lists the camera intent beside the apps that answer GET_CONTENT; with an empty array
        // only those apps appear.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent!!, INPUT_FILE_REQUEST_CODE)

        return true
    }

    /**
     * Single-URI variant. It stores uploadMsg in uploadMessage, prepares a file URI under the
     * public Pictures folder for the camera, and starts the chooser with
     * CommunityOldFragment.FILECHOOSER_RESULTCODE as the request code.
     */
    fun openMyFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        uploadMessage = uploadMsg

        // Create AndroidExampleFolder at sdcard
        val imageStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "AndroidExampleFolder")
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }

        // Create camera captured image file path and name
        val file = File(
                imageStorageDir.toString() + File.separator + "IMG_"
                        + System.currentTimeMillis().toString() + ".jpg")
        // The name is "IMG_" followed by the current milliseconds and ".jpg", so two captures are
        // distinct unless started in the same millisecond.
        capturedImageURI = Uri.fromFile(file)

        // Camera capture image intent
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI)

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        val intentArray = arrayOf(captureIntent)

        val chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent, CommunityOldFragment.FILECHOOSER_RESULTCODE)
    }

    /**
     * Throws IOException when the file cannot be created; openMyFileChooser catches it and drops
     * the camera option. createTempFile inserts random digits between prefix and suffix, giving
     * names such as "JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg", so captures within the same second
     * still differ.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)

        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
    }

    /**
     * Home steps back through WebView history and finishes the activity when there is none. Close
     * always finishes. Other items go to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(javaClass.name, "onOptionsItemSelected: ${item.itemId} canGoBack ${communityWebView.canGoBack()}")
        var result: Boolean = true
        when (item.itemId) {
            android.R.id.home -> {
                if (communityWebView.canGoBack()) {
                    communityWebView.goBack()
                } else {
                    finish()
                }
            }
            R.id.action_close -> {
                finish()
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * True when the WebView has history and the current page is known and is not the site root, or
     * when any return path is set. Example: currentUrl null with returnUrl "?returnUrl=x" still
     * gives true.
     */
    private fun showBack(): Boolean {
        val currentUrl = currentUrl
        return (communityWebView.canGoBack()
                && currentUrl != null
                && currentUrl != COMMUNITY_ACTUAL_URL)
                || returnUrl != ""
    }

    /**
     * Back steps through WebView history before leaving the activity, the same as the home button.
     */
    override fun onBackPressed() {
        if (communityWebView.canGoBack()) {
            communityWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Disposing keeps a late token response from loading into the WebView of a destroyed
        // activity.
        tokenRequest?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes, or when nothing is pending, are left to the
        // superclass.
        if (requestCode != INPUT_FILE_REQUEST_CODE || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // Stays null on cancel or when nothing usable came back, and the page then receives null.
        var results: Array<Uri>? = null

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // A camera capture written to EXTRA_OUTPUT can come back without an Intent, so the
            // saved camera path is used.
            if (data == null) {
                // If there is not data, then we may have taken a photo
                if (cameraPhotoPath != null) {
                    results = arrayOf(Uri.parse(cameraPhotoPath))
                }
            } else {
                // Checked in order: one picked URI in dataString, several in clipData, and
                // otherwise the camera file.
                val dataString = data.dataString
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                } else {
                    if (data.clipData != null) {
                        val clipData = data.clipData
                        // One entry per selected item; for example, three picked images give an
                        // array of three URIs.
                        results = Array(clipData!!.itemCount) { index ->
                            val item = clipData.getItemAt(index)
                            item.uri
                        }
                    } else if (cameraPhotoPath != null) {
                        results = arrayOf(Uri.parse(cameraPhotoPath))
                    }
                }
            }
        }

        // Cleared after answering, so the next openMyFileChooser call does not answer the same
        // callback again.
        filePathCallback!!.onReceiveValue(results)
        filePathCallback = null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_webview, menu)

        // The close icon is wrapped before tinting it main_blue. It is set back on the item
        // because the wrap can return a different drawable.
        var drawable = menu?.findItem(R.id.action_close)?.icon
        drawable?.let {
            drawable = DrawableCompat.wrap(it)
            drawable?.let {
                DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.main_blue))
            }

            menu?.findItem(R.id.action_close)?.icon = drawable
        }

        return true
    }

}
