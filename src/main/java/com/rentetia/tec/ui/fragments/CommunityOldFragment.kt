/*
 * Shows a web community page inside a fragment's web view, sends a bearer token and device headers
 * with each load, and picks the start address from stored flags. loadBaseUrl uses a login entry
 * address while the stored first_time flag is true, and otherwise the community base plus a saved
 * return path. It calls refreshTokenRx first when the stored refresh time is missing or more than
 * 59 minutes old. Each visited page is saved to preferences as the return path, and back-button
 * state is reported to a CommunityWebViewListener. Back presses arrive as CommunityBackEvent over
 * EventBus, and image uploads go through a gallery-plus-camera chooser answered in
 * onActivityResult.
 */
package com.rentetia.tec.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider

import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.event.CommunityBackEvent
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.PermissionHelper
import com.rentetia.tec.utils.PermissionUtils
import com.rentetia.tec.utils.SharedPrefUtils

import im.delight.android.webview.AdvancedWebView

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityOldFragment : MainFragment() {

    /**
     * Constants and helpers shared by every instance; the camera and file choosers reuse these
     * request codes in startActivityForResult.
     */
    companion object {
        private const val INPUT_FILE_REQUEST_CODE = 1
        val FILECHOOSER_RESULTCODE = 1
        private const val REQUEST_CAMERA = 0
        private const val TAG = "CommunityOldFragment"
        private const val COMMUNITY_PROD_URL = "https://community.officehub.example/"
        private const val COMMUNITY_DEV_URL = "https://test-community.officehub.example/"

        /**
         * Companion state, so it is shared across instances. onCreateView sets it to the
         * production base, and doUpdateVisitedHistory and showBack read it, so they must run after
         * onCreateView.
         */
        private var COMMUNITY_ACTUAL_URL: String? = null

        /**
         * From API 22 on, all cookies are removed asynchronously with no completion callback and
         * then flushed to storage. Older versions wrap the removal in a CookieSyncManager start,
         * stop and sync cycle so the change is written out.
         */
        fun clearCookies(context: Context) {
            if (Build.VERSION.SDK_INT >= 22) {
                Log.d(TAG, "Using clearCookies code for API >=22")
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                Log.d(TAG, "Using clearCookies code for API <22")
                val cookieSyncMngr = CookieSyncManager.createInstance(context)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }

        /**
         * Returns false at the first permission that is not granted. It returns true below API 23,
         * when context is null, or for an empty list, because the loop then never runs.
         */
        private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (android.os.Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }
    }

    /**
     * Receives whether a back control should show. It is called after history updates, when a page
     * reaches 100% progress, and after a CommunityBackEvent; that last call passes goBack's
     * result.
     */
    interface CommunityWebViewListener {
        fun onBackButtonUpdate(canGoBack: Boolean)
    }

    private var currentUrlTv: TextView? = null
    private var returnUrlTv: TextView? = null
    private var communityProgress: ProgressBar? = null
    /**
     * Set by the single-Uri chooser path in openMyFileChooser(uploadMsg, acceptType).
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * File Uri that the single-Uri chooser path gives the camera as its output target.
     */
    private var capturedImageURI: Uri? = null
    /**
     * Pending callback from onShowFileChooser. onActivityResult answers it once and clears it, and
     * a new chooser first cancels any earlier one with null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content Uri string of the newest temp photo. onActivityResult uses it when the camera
     * returns no data.
     */
    private var cameraPhotoPath: String? = null
    /**
     * True when no return path existed at setup. In that case goBack returns false instead of
     * reloading the entry page.
     */
    private var hasBackCache = false
    private var currentUrl: String? = null
    /**
     * Holds "?returnUrl=path" form, a bare path after loadBaseUrl strips the prefix, or "".
     * loadBaseUrl appends it straight to the base address.
     */
    private var returnUrl: String? = null
    /**
     * When true, onViewCreated keeps the returnUrl from the arguments instead of the stored one.
     */
    private var comingFromNotification = false
    private var communityUrl: String? = null
    private var communityWebViewListener: CommunityWebViewListener? = null
    private var notificationsBar: LinearLayout? = null

    lateinit var toolBar: Toolbar
        internal set

    /**
     * Builds a second fragment and hands it the listener. The listener lives only in a field, not
     * in the arguments bundle.
     */
    fun newInstance(communityWebViewListener: CommunityWebViewListener): CommunityOldFragment {
        val communityFragment = CommunityOldFragment()
        communityFragment.communityWebViewListener = communityWebViewListener

        return communityFragment
    }

    /**
     * args must be non-null. With a "url" key, returnUrl becomes "?returnUrl=" plus that value.
     * Any arguments bundle marks a notification start.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        val url = args!!.getString("url")

        if (args.containsKey("url")) {
            returnUrl = "?returnUrl=${url!!}"
        }
        comingFromNotification = true
    }

    /**
     * Stored as given. loadBaseUrl strips a "?returnUrl=" prefix only if it is present.
     */
    fun setReturnUrl(url: String) {
        returnUrl = url
    }

    /**
     * Checked again on every resume, so turning notifications on in settings and coming back hides
     * the notice bar. This needs onCreateView to have bound notificationsBar.
     */
    override fun onResume() {
        super.onResume()
        val notificationManagerCompat = NotificationManagerCompat.from(context!!)
        val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            notificationsBar!!.visibility = View.VISIBLE
        } else {
            notificationsBar!!.visibility = View.GONE
        }
    }

    /**
     * Binds the text and progress views. The web view itself is looked up by id through
     * requireView on every use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_community, container, false)

        COMMUNITY_ACTUAL_URL = COMMUNITY_PROD_URL

        currentUrlTv = view.findViewById(R.id.tv_current_url)
        returnUrlTv = view.findViewById(R.id.tv_return_url)
        communityProgress = view.findViewById(R.id.community_progress_bar)
        notificationsBar = view.findViewById(R.id.community_notifications_layout)

        return view

    }

    /**
     * Settings, headers, clients and the listener are all installed before loadBaseUrl, so the
     * first load already carries them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webSettings = requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.displayZoomControls = false
        webSettings.loadsImagesAutomatically = true
        webSettings.builtInZoomControls = false
        webSettings.pluginState = WebSettings.PluginState.ON
        // Blocks plain-http subresources on https pages.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // Defaults to "" when no token is stored, which gives the header value "Bearer ".
        val token = SharedPrefUtils.getString("Jwt", "")

        // A fresh open resumes the last saved page. A notification start keeps the path taken from
        // its arguments.
        if (!comingFromNotification) {
            returnUrl = SharedPrefUtils.getString("return_url", "")
        }

        // An empty stored path gives true, so back at the entry page is left to the caller. A path
        // such as "?returnUrl=t/5" gives false, so goBack can reload the entry page once.
        hasBackCache = if (returnUrl != "") {
            false
        } else {
            true
        }

        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("Authorization", "Bearer ${token!!}")
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("OSname", "Android")
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("OSVersion", AppUtils.getVersionName())
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("Appversion", "2.16.1")
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("ApibaseURL", "https://api.officehub.example")

        // Both clients are fragment properties created at construction, so they exist before this
        // point.
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.webChromeClient = webChromeClient

        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.webViewClient = webViewClient
        // The listener callbacks below run for every navigation in this web view.
        requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.setListener(activity, object : AdvancedWebView.Listener {
            // The progress bar is shown here and hidden in onProgressChanged at 100.
            override fun onPageStarted(url: String, favicon: Bitmap?) {
                communityProgress!!.visibility = View.VISIBLE

                Log.d(activity?.localClassName, "loadBaseUrl: url.contains(\"/account/signin\"): ${url.contains("/account/signin")} url: $url")
                // A redirect to sign-in stops that load and sets first_time to true. The call to
                // loadBaseUrl then restarts through the login entry address.
                if (url.contains("/account/signin")) {
                    val communityWebView = requireView().findViewById<AdvancedWebView>(R.id.community_webview)
                    communityWebView?.stopLoading()
                    SharedPrefUtils.putBoolean("first_time", true)
                    loadBaseUrl()
                }

                if (url.contains("/error/")) {
                    SharedPrefUtils.getString("last_time_refresh_token", "")
                }
            }

            override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
                SharedPrefUtils.getString("last_time_refresh_token", "")
            }

            // Example: visiting base+"t/5" saves "?returnUrl=t/5". Visiting the base itself or an
            // outside address saves "".
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                val showBack = showBack()
                communityWebViewListener?.onBackButtonUpdate(showBack)

                if (url.contains(COMMUNITY_ACTUAL_URL!!) && url != COMMUNITY_ACTUAL_URL) {
                    returnUrl = "?returnUrl=${url.replace(COMMUNITY_ACTUAL_URL!!, "")}"
                } else {
                    returnUrl = ""
                }
                // Persisted so the next non-notification onViewCreated resumes on this page.
                SharedPrefUtils.putString("return_url", returnUrl!!)
                currentUrl = url
                currentUrlTv!!.text = currentUrl!!
                returnUrlTv!!.text = returnUrl
            }

            override fun onDownloadRequested(url: String, suggestedFilename: String, mimeType: String, contentLength: Long, contentDisposition: String, userAgent: String) {

            }

            override fun onExternalPageRequest(url: String) {

            }

            override fun onPageFinished(url: String) {
            }
        })

        Log.d("community_webview", "community_webview: ${requireView().findViewById<AdvancedWebView>(R.id.community_webview)}")

        // loadBaseUrl reads first_time before the next line sets it to false. A first launch with
        // no stored key (default true) therefore goes through the login entry, and later views go
        // to the base.
        loadBaseUrl()
        SharedPrefUtils.putBoolean("first_time", false)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_community;
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Shows back when the web view has history and the current page is not the base. Otherwise it
     * shows back when a return path is pending. It returns false if the view is missing. Example:
     * on the base with returnUrl "t/5", the result is true.
     */
    private fun showBack(): Boolean {
        return if (requireView().findViewById<AdvancedWebView>(R.id.community_webview) != null)
            if (requireView().findViewById<AdvancedWebView>(R.id.community_webview).canGoBack() && currentUrl != null && currentUrl != COMMUNITY_ACTUAL_URL) true else returnUrl != ""
        else false


    }

    /**
     * Does nothing unless the fragment is attached, has a context and the user is logged in. Both
     * load branches show the progress bar and the full address.
     */
    private fun loadBaseUrl() {
        Log.d(activity?.localClassName, "loadBaseUrl: ${isAdded()} context: $context")

        if (isAdded && context != null && UserController.getInstance().checkIfUserIsLogged()) {
            val isFirstTime = SharedPrefUtils.getBoolean("first_time", true)

            Log.d(activity?.localClassName, "loadBaseUrl: ${isAdded()} isFirstTime: $isFirstTime")

            // The login entry ignores nothing: returnUrl is still appended below, in its
            // unstripped "?returnUrl=" form.
            if (isFirstTime) {
                communityUrl = "https://community-login.officehub.example/discourse/core/"
            } else {
                if (returnUrl != "") {
                    // Turns "?returnUrl=t/5" into "t/5", so the load becomes base+"t/5".
                    returnUrl = returnUrl!!.replace("?returnUrl=", "")
                }

                communityUrl = COMMUNITY_PROD_URL

            }

            Log.d(activity?.localClassName, "loadBaseUrl: ${isAdded()} COMMUNITY_ACTUAL_URL: $communityUrl")

            communityProgress!!.visibility = View.VISIBLE

            var needToRefreshToken: Boolean

            // The stored refresh time is parsed with this app date format.
            val format = DateUtils.getApiFormatWithHours(context!!)

            val lastTimeTokenGenerated = SharedPrefUtils.getString("last_time_refresh_token", "")

            // Refresh when no token time was stored or the last refresh is older than 59 minutes
            try {
                // Example: a time stored 70 minutes ago gives 70 > 59, so a refresh happens. One
                // stored 59 minutes ago does not.
                needToRefreshToken = if (lastTimeTokenGenerated != "") {
                    val fromTimeDate = format.parse(lastTimeTokenGenerated)
                    val currentTimeDate = Date()
                    val diff = currentTimeDate.time - fromTimeDate.time
                    val minutesDiff = diff / 1000 / 60
                    minutesDiff > 59
                } else {
                    true
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                // An unparseable stored time skips the refresh and loads straight away.
                needToRefreshToken = false
            }

            Log.d(activity?.localClassName, "loadBaseUrl: ${isAdded()} needToRefreshToken: $needToRefreshToken")

            // On success the Authorization header is re-added with the newly stored Jwt before
            // loading. The view == null check skips the load if the fragment's view was destroyed
            // meanwhile. On failure the error is only logged and no load starts.
            if (needToRefreshToken) {
                ApiController.getInstance().refreshTokenRx().subscribe({
                    if (view == null) return@subscribe
                    val token = SharedPrefUtils.getString("Jwt", "")
                    requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.addHttpHeader("Authorization", "Bearer ${token!!}")
                    requireView().findViewById<AdvancedWebView>(R.id.community_webview)?.loadUrl(communityUrl + returnUrl)
                    // Prefixed with "URL: ", while doUpdateVisitedHistory writes the bare address.
                    currentUrlTv!!.text = "URL: " + communityUrl + returnUrl
                    returnUrlTv!!.text = returnUrl
                    Log.d(activity?.localClassName, "loadBaseUrl: returnUrl: $returnUrl")
                }) { throwable ->
                    Log.d(activity?.localClassName, "loadBaseUrl:failure ${throwable?.message}")
                }

            } else {
                Log.d(javaClass.name, "community_webview: ${requireView().findViewById<AdvancedWebView>(R.id.community_webview)}")
                Log.d(javaClass.name, "community_webview: url: $communityUrl -> $returnUrl")
                requireView().findViewById<AdvancedWebView>(R.id.community_webview)?.loadUrl(communityUrl + returnUrl)
                currentUrlTv!!.text = "URL: " + communityUrl + returnUrl
                returnUrlTv!!.text = returnUrl

            }

        }
    }

    /**
     * The order matters. Web view history is used first. Otherwise, when a return path existed at
     * setup, the path is cleared and the entry page reloaded; that returns true, and afterwards
     * showBack is false. It returns false only when neither applies, so the caller handles back.
     */
    fun goBack(): Boolean {
        Log.d(javaClass.name, "onBackButtonUpdate: community_webview ${requireView().findViewById<AdvancedWebView>(R.id.community_webview)} canGoBack: ${requireView().findViewById<AdvancedWebView>(R.id.community_webview)?.canGoBack()} ")

        if (requireView().findViewById<AdvancedWebView>(R.id.community_webview) != null) {
            if (requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.canGoBack()) {
                requireView().findViewById<AdvancedWebView>(R.id.community_webview)!!.goBack()
                return true
            }
        }

        if (!hasBackCache) {
            returnUrl = ""
            loadBaseUrl()
            return true
        }

        return false
    }

    /**
     * Routes the page's file inputs to the choosers below and tracks load progress.
     */
    private var webChromeClient = object : WebChromeClient() {

        // The one- and two-argument forms fill in nulls and end in the three-argument override.
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openFileChooser(uploadMsg, null)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
            openFileChooser(uploadMsg, acceptType, null)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            openMyFileChooser(uploadMsg, acceptType)
        }

        // Always returns true, so the web view waits for filePathCallback. If storage permission
        // is refused, null is passed at once, which cancels the pick and lets the page ask again.
        override fun onShowFileChooser(view: WebView, uploadMsg: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            if (PermissionUtils.isGranted(Manifest.permission_group.STORAGE)) {
                fileChooserParams.mode
                openMyFileChooser(view, uploadMsg, fileChooserParams)
            } else
                PermissionHelper.requestStorage({
                    openMyFileChooser(view, uploadMsg, fileChooserParams)
                }, { uploadMsg.onReceiveValue(null) })
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // At full progress the spinner hides and back state is refreshed, covering loads that
            // add no history entry.
            if (newProgress == 100) {
                val showBack = showBack()
                communityWebViewListener?.onBackButtonUpdate(showBack)
                communityProgress!!.visibility = View.GONE
            }
        }
    }

    /**
     * Any earlier pending callback is answered with null before being replaced, so a callback is
     * never left unanswered.
     */
    fun openMyFileChooser(webView: WebView, filePath: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        filePathCallback?.onReceiveValue(null)
        this@CommunityOldFragment.filePathCallback = filePath

        // Camera capture is offered only if some activity can handle it and a temp file could be
        // made.
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent!!.resolveActivity(context!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
            } catch (ex: IOException) {
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content uri of the app's file provider: a file uri may not leave the app.
                cameraPhotoPath = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", photoFile).toString()
                // The camera writes to this content Uri; the flag grants the camera app write
                // access to it.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cameraPhotoPath))
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                // File creation failed, so the chooser offers the gallery only.
                takePictureIntent = null
            }
        }

        // Filesystem.
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"
        // With multiple selection, results may come back as clipData instead of data.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        // Chooser of filesystem options.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        // Add the camera options.
        val intentArray = if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOf<Intent>()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)

        return true
    }

    /**
     * Stores the single-Uri callback and targets a timestamped file in a folder under public
     * Pictures, creating the folder if needed.
     */
    fun openMyFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        this@CommunityOldFragment.mUploadMessage = uploadMsg

        val imageStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                "AndroidExampleFolder")

        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }

        // Named "IMG_" plus the current epoch milliseconds plus ".jpg".
        val file = File(imageStorageDir.toString() + File.separator + "IMG_"
                + System.currentTimeMillis().toString() + ".jpg")

        capturedImageURI = Uri.fromFile(file)

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI)

        // Filesystem.
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        // Chooser of filesystem options.
        val chooserIntent = Intent.createChooser(
                contentSelectionIntent, "Image Chooser")

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureIntent))

        // This uses the same numeric request code as the multi-file path.
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
    }
    /**
     * The name has the form "JPEG_" plus a year-month-day_hour-minute-second stamp plus "_".
     * createTempFile adds random digits before ".jpg", and it throws IOException if the directory
     * cannot be written.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        )
    }

    /**
     * Only results that carry the shared request code while filePathCallback is pending are
     * handled here; all others go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != INPUT_FILE_REQUEST_CODE || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }

        var results: Array<Uri>? = null

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // No intent usually means the camera wrote to EXTRA_OUTPUT, so the saved photo Uri is
            // returned.
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (cameraPhotoPath != null) {
                    results = arrayOf(Uri.parse(cameraPhotoPath))
                }
            } else {
                if (intent.data == null) {
                    // Multiple gallery picks arrive as clipData, and every item's Uri is returned
                    // in order.
                    if (intent.clipData != null) {
                        val numSelectedFiles = intent.clipData!!.itemCount

                        results = Array(numSelectedFiles, { i -> intent.clipData!!.getItemAt(i).uri })
                    } else if (cameraPhotoPath != null) {
                        results = arrayOf(Uri.parse(cameraPhotoPath))
                    }
                } else {
                    // A single pick arrives as data and is returned as a one-element array.
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
        }

        // The callback is always answered, with null on cancel or no result, and then cleared so
        // the next chooser can start.
        filePathCallback!!.onReceiveValue(results)
        filePathCallback = null
    }

    /**
     * Passes SSL errors to the default handling, which cancels the load.
     */
    var webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Runs on the main thread. It passes whether goBack handled the press, not showBack's result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CommunityBackEvent) {
        val goBack = goBack()
        communityWebViewListener?.onBackButtonUpdate(goBack)
        Log.d(javaClass.name, "onBackButtonUpdate CommunityBackEvent $goBack")
    }

    /**
     * Registration is paired with onStop, so back events reach the fragment only while it is
     * started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
