/*
 * Shows a mail site inside an AdvancedWebView, opened through a sign-on URL that the API returns
 * for the logged-in user's profile. onCreate builds the toolbar, starts a background Contentful
 * query that decides whether the help menu item is shown, and then configures the WebView, which
 * starts the page load. If the sign-on request fails, the mailbox profile list is fetched and the
 * request is retried with the first profile id when it differs. File uploads run from
 * onShowFileChooser through openMyFileChooser to onActivityResult, which passes the picked or
 * captured URIs back through the stored mFilePathCallback. Back navigation steps through the
 * WebView history before it leaves the activity.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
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
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat

import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.QueryOperation
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.ContentfulLoader
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.response.AnytimeMailBoxResponse
import com.rentetia.tec.retrofit.response.AnytimeMailBoxSSOResponse
import com.rentetia.tec.ui.fragments.CommunityOldFragment
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.PermissionHelper
import com.rentetia.tec.utils.PermissionUtils
import com.rentetia.tec.utils.SharedPrefUtils

import im.delight.android.webview.AdvancedWebView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class VirtualMailActivity : BaseActivity() {

    private lateinit var virtualMailWebView: AdvancedWebView
    private lateinit var communityProgress: ProgressBar
    /**
     * Told whether the page can go back. Every call goes through ?., so nothing happens while it
     * is null.
     */
    private var communityWebViewListener: CommunityOldFragment.CommunityWebViewListener? = null
    /**
     * Single-Uri callback kept by the two-argument openMyFileChooser.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var menu: Menu? = null
    @Volatile
    private var hasMyMailTutorials: Boolean = false
    private lateinit var currentUrlTv: TextView
    private lateinit var returnUrlTv: TextView
    private var virtualMailUrl: String? = null
    private lateinit var COMMUNITY_ACTUAL_URL: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discourse)

        COMMUNITY_ACTUAL_URL = "https://community.officehub.example/"
        currentUrlTv = findViewById(R.id.tv_current_url)
        returnUrlTv = findViewById(R.id.tv_return_url)

        virtualMailWebView = findViewById(com.tec.tec.R.id.community_webview)
        communityProgress = findViewById(R.id.community_progress_bar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val myMailTittle = resources.getString(R.string.speed_dial_virtual_mail)
        initToolbar(toolbar, myMailTittle)
        // Making the toolbar the support action bar lets it host the menu built in
        // onCreateOptionsMenu and deliver the home button as android.R.id.home.
        setSupportActionBar(findViewById(R.id.toolbar))
        // Returns at once because the query runs on its own thread. The help item's visibility is
        // settled later, when that thread rebuilds the menu.
        fetchMyMailTutorial()


        // initWebView ends by calling loadBaseUrl, so the page load starts here.
        initWebView()
    }

    private fun initWebView() {
        val webSettings = virtualMailWebView.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.setDisplayZoomControls(false)
        webSettings?.loadsImagesAutomatically = true
        webSettings?.builtInZoomControls = false
        webSettings?.pluginState = WebSettings.PluginState.ON

        virtualMailWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // Each header is kept by AdvancedWebView and added to the loads it makes, so the sign-on
        // URL below is requested with the stored token.
        val jwtToken = SharedPrefUtils.getString("Jwt", "")
        virtualMailWebView.addHttpHeader("Authorization", "Bearer ${jwtToken!!}")
        virtualMailWebView.addHttpHeader("OSname", "Android")
        virtualMailWebView.addHttpHeader("OSVersion", AppUtils.getVersionName())
        virtualMailWebView.addHttpHeader("Appversion", "2.16.1")
        virtualMailWebView.addHttpHeader("ApibaseURL", "https://api.officehub.example")

        // The chrome client handles file choosing and progress, and the view client handles load
        // and SSL errors. The listener below covers page start and history changes.
        virtualMailWebView.webChromeClient = webChromeClient

        virtualMailWebView.webViewClient = webViewClient

        virtualMailWebView.setListener(this, object : AdvancedWebView.Listener {
            override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
                SharedPrefUtils.getString("last_time_refresh_token", "")
            }

            // The progress bar shown here is hidden again by onProgressChanged once progress
            // reaches 100.
            override fun onPageStarted(url: String, favicon: Bitmap?) {
                communityProgress.visibility = View.VISIBLE
            }

            override fun onPageFinished(url: String) {}
            override fun onExternalPageRequest(url: String) {}
            override fun onDownloadRequested(
                url: String,
                suggestedFilename: String,
                mimeType: String,
                contentLength: Long,
                contentDisposition: String,
                userAgent: String
            ) {
            }

            // Runs on every history change, including reloads, so the back state stays current
            // even when no full progress cycle happens.
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                val canBack = showBack()

                communityWebViewListener?.onBackButtonUpdate(canBack)
            }
        })


        loadBaseUrl()
    }

    /**
     * When no user is logged in, nothing is loaded and no prompt appears.
     */
    private fun loadBaseUrl() {
        if (UserController.getInstance().checkIfUserIsLogged()) {
            communityProgress.visibility = View.VISIBLE
            // A missing profile or profile id becomes "", which is still sent to the API.
            // Surrounding spaces are trimmed, so " 42 " is sent as "42".
            val _profileId = UserController.getInstance().clientProfile?.profileId?.trim()
            val profileId: String = _profileId?.toString() ?: ""

            retrieveUrlByProfileId(profileId)
        }
    }

    /**
     * A successful response with a loginUrl loads that page. A null response or null loginUrl
     * leaves the WebView as it is and shows no message.
     */
    fun retrieveUrlByProfileId(profileId: String) {
        ApiController.getInstance().getAnytimeMailBoxSSO(profileId, object : ApiCallback<AnytimeMailBoxSSOResponse> {
            override fun success(response: AnytimeMailBoxSSOResponse?) {
                response?.let {
                    if (it.loginUrl != null) {
                        virtualMailWebView.loadUrl(it.loginUrl)
                    }
                }
            }

            override fun failure(apiError: ApiError?) {
                ApiController.getInstance().getAnytimeMailBox(object : ApiCallback<List<AnytimeMailBoxResponse>> {
                    // A null list skips everything below, so no prompt is shown in that case.
                    override fun success(atmbProfileList: List<AnytimeMailBoxResponse>?) {
                        atmbProfileList?.let {
                            // An empty list gives null, which shows the prompt instead of a retry.
                            val newProfileId = if (it.isNotEmpty()) it[0].profileId
                            else
                                null
                            // The retry happens only with a different id, which ends the
                            // recursion. Example: "A" fails and the list starts with "B", so "B"
                            // is tried. If "B" also fails and the list still starts with "B", the
                            // ids match and the error prompt is shown instead. The comparison is
                            // case-sensitive.
                            if (newProfileId != null && !profileId.equals(newProfileId)) {
                                newProfileId?.let { blipProfileId ->
                                    retrieveUrlByProfileId(blipProfileId)
                                }
                            } else {
                                showPrompt(getString(R.string.error), getString(R.string.api_generic_error))
                            }
                        }

                    }

                    override fun failure(apiError: ApiError?) {
                        showPrompt(getString(R.string.error), getString(R.string.api_generic_error))
                    }
                })
            }

        })
    }

    /**
     * Opens a chooser that offers gallery images (several at once) plus a camera capture. It
     * always returns true, and the result arrives in onActivityResult under
     * INPUT_FILE_REQUEST_CODE.
     */
    fun openMyFileChooser(
        view: WebView, filePath: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        // A pending callback from an earlier chooser is answered with null before being replaced,
        // so the WebView does not keep waiting on it.
        if (mFilePathCallback != null) {
            mFilePathCallback!!.onReceiveValue(null)
        }
        mFilePathCallback = filePath
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent?.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            // If createImageFile throws, the exception is swallowed and photoFile stays null,
            // which drops the camera option below.
            try {
                photoFile = createImageFile()
                takePictureIntent?.putExtra("PhotoPath", cameraPhotoPath)
            } catch (ex: IOException) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content uri of the app's file provider: a file uri may not leave the app. Uri.parse
                // in onActivityResult turns it back into the same uri when the camera returns no data.
                cameraPhotoPath = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile).toString()
                takePictureIntent?.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cameraPhotoPath))
                // The camera app needs write permission on the content URI to save the photo
                // there.
                takePictureIntent?.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                takePictureIntent = null
            }
        }
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // An empty array means the chooser offers only the gallery selection.
        val intentArray: Array<Intent?> = if (takePictureIntent != null) {
            arrayOf(takePictureIntent)
        } else {
            arrayOfNulls(0)
        }
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // Initial intents appear beside the gallery targets, which is how the camera shows up in
        // the same chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
        return true
    }

    /**
     * Older single-file path. It prepares a timestamped jpg in a public Pictures subfolder as the
     * camera's output, and uses CommunityOldFragment's request code rather than
     * INPUT_FILE_REQUEST_CODE.
     */
    fun openMyFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        uploadMessage = uploadMsg
        val imageStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), "AndroidExampleFolder"
        )
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }

        // Create camera captured image file path and name
        val file = File(
            imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg"
        )
        // A plain file URI kept in capturedImageURI and passed as the camera's output target.
        capturedImageURI = Uri.fromFile(file) // save to the private variable

        // Camera capture image intent
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI)
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        // Create file chooser intent
        val chooserIntent = Intent.createChooser(i, "Image Chooser")

        // Set camera intent to file chooser
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))

        // On select image call onActivityResult method of activity
        startActivityForResult(chooserIntent, CommunityOldFragment.FILECHOOSER_RESULTCODE)
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds random
     * characters before ".jpg", so two calls in the same second still get distinct files. It
     * throws IOException when the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */

        )
    }

    /**
     * The one- and two-argument openFileChooser forms forward to the three-argument form, so every
     * legacy entry point reaches the same openMyFileChooser path.
     */
    private val webChromeClient = object : WebChromeClient() {
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openFileChooser(uploadMsg, null)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
            openFileChooser(uploadMsg, acceptType, null)
        }

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String?,
            capture: String?
        ) {
            openMyFileChooser(uploadMsg, acceptType)
        }

        // Returning true tells the WebView that this code owns filePathCallback and will answer
        // it.
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Checked on every request, so a permission granted earlier skips the prompt.
            val storagePermissionGranted = PermissionUtils.isGranted("android.permission-group.STORAGE")

            if (storagePermissionGranted) {
                when (fileChooserParams.mode) {
                    else -> openMyFileChooser(
                        webView,
                        filePathCallback,
                        fileChooserParams
                    )
                }
            } else {
                // Without storage permission, the chooser opens only from the grant callback, and a
                // denial answers with no files. Returning true below tells the WebView the callback
                // will be answered later.
                PermissionHelper.requestStorage({ openMyFileChooser(webView, filePathCallback, fileChooserParams) },
                    { filePathCallback.onReceiveValue(null) })
            }
            return true
        }

        // Only the final value 100 matters: it hides the progress bar and refreshes the back
        // state. Intermediate values change nothing here.
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress == 100) {
                val canBack = showBack()

                communityWebViewListener?.onBackButtonUpdate(canBack)
                communityProgress.visibility = View.GONE
            }
        }
    }

    private val webViewClient = object : WebViewClient() {

        // This overload is also called for subresource failures, so only a main frame failure
        // hides the whole WebView.
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Subresource failures return early and leave the page visible.
            if (!request.isForMainFrame) {
                return
            }
            // After a main-frame failure the WebView stays hidden, and nothing shown here makes it
            // visible again.
            virtualMailWebView.visibility = View.GONE
            showPrompt(resources.getString(R.string.error), resources.getString(R.string.connection_error))
        }

        // cancel() stops the load that hit the certificate error. The dialog offers only a dismiss
        // button, and each SSL error opens a new dialog.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            val builder = AlertDialog.Builder(this@VirtualMailActivity)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton("cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Handled items return true. Unknown ids go to the superclass, which decides its own return
     * value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Like the system back key, the toolbar home button first steps back in web history
            // and finishes only at the first page.
            android.R.id.home -> if (virtualMailWebView.canGoBack()) {
                virtualMailWebView.goBack()
            } else {
                finish()
            }
            R.id.action_close -> finish()
            // The help screen is started without extras. The item is visible only when tutorials
            // were found.
            R.id.action_help -> {
                val helpIntent = Intent(
                    this,
                    ContentModuleDetailsFullScreenActivity::class.java
                )
                startActivity(helpIntent)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showBack(): Boolean {
        val canGoBack = virtualMailWebView.canGoBack()

        return canGoBack
    }

    override fun onBackPressed() {
        if (virtualMailWebView.canGoBack()) {
            virtualMailWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only results for INPUT_FILE_REQUEST_CODE with a pending callback are handled here.
     * Everything else, including the legacy chooser's request code, goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val result: Array<Uri>?
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }
        // Cases: a single pick arrives as data; a multi-pick arrives as clipData; a camera shot
        // arrives with neither and is read from cameraPhotoPath; a cancel gives null.
        if (resultCode == Activity.RESULT_OK) {
            if (intent?.data == null) {
                if (intent?.clipData == null) {
                    // The camera writes to the EXTRA_OUTPUT location and returns no data, so the
                    // stored URI string is used. A null path gives a null result.
                    result = cameraPhotoPath?.let { arrayOf(Uri.parse(it)) }
                } else {
                    val clipData = intent.clipData
                    val numSelectedFiles: Int = clipData!!.itemCount
                    val list = arrayListOf<Uri>()
                    // Example: three selected images give itemCount 3 and an array of three URIs
                    // in the picker's order.
                    for (i in 0 until numSelectedFiles) {
                        list.add(clipData.getItemAt(i).uri)
                    }
                    result = list.toTypedArray()
                }
            } else {
                result = intent.dataString?.let { arrayOf(Uri.parse(it)) }
            }
        } else {
            result = null
        }
        mFilePathCallback!!.onReceiveValue(result)

        // Clearing the callback after answering it stops openMyFileChooser from answering it a
        // second time.
        mFilePathCallback = null
        return
    }

    /**
     * The menu is kept for fetchMyMailTutorial. Each invalidateOptionsMenu call runs this again
     * and applies the current tutorial flag.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_webview, menu)
        var drawable = menu?.findItem(R.id.action_close)?.icon
        drawable?.let {
            drawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(drawable!!, ContextCompat.getColor(this, R.color.main_blue))
            menu?.findItem(R.id.action_close)?.icon = drawable
        }
        drawable = menu?.findItem(R.id.action_help)?.icon
        // Visibility is set inside the icon block, so a help item without an icon keeps its XML
        // visibility.
        drawable?.let {
            drawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(drawable!!, ContextCompat.getColor(this, R.color.main_blue))
            menu?.findItem(R.id.action_help)?.icon = drawable
            menu?.findItem(R.id.action_help)?.isVisible = hasMyMailTutorials
        }
        return true
    }

    private val INPUT_FILE_REQUEST_CODE = 1
    /**
     * The one upload callback the WebView is waiting on. It is set in openMyFileChooser and
     * cleared in onActivityResult.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI string of the latest camera target, read when the camera returns no data.
     */
    private var cameraPhotoPath: String? = null
    private var capturedImageURI: Uri? = null

    /**
     * Queries Contentful for up to ten "faq" entries in the app language, newest update first. Any
     * result turns the help item on, and an empty or null result turns it off.
     */
    private fun fetchMyMailTutorial() {

        val thread = Thread {
            try {
                val appLanguage = getAppLanguage()
                val localizedCda = ContentfulLoader.getInstance().client
                    .fetch(CDAEntry::class.java)
                    .withContentType("faq")
                    .where("fields.language", QueryOperation.Matches, appLanguage)
                    .reverseOrderBy("sys.updatedAt")
                    .limit(10)

                val resp = localizedCda.all()
                val entries = resp.items()
                if (entries != null && entries.isNotEmpty()) {
                    hasMyMailTutorials = true
                } else {
                    hasMyMailTutorials = false

                }
                // The flag is written before the rebuild is posted, so onCreateOptionsMenu reads
                // the new value on the main thread.
                runOnUiThread { invalidateOptionsMenu() }
                showProgress(false)
            } catch (e: Exception) {
                e.printStackTrace()
                showProgress(false)
                // A connection prompt appears only when the exception has a cause. Other failures
                // are printed and otherwise silent.
                if (e.cause != null) {
                    showPrompt(resources.getString(R.string.error), resources.getString(R.string.connection_error))
                }
                // The finally block still runs after this return, so showProgress(false) is called
                // again on both paths.
                return@Thread
            } finally {
                showProgress(false)
            }
        }

        // Start the thread
        thread.start()

        // These lines run without waiting for the thread, so they apply whatever the flag holds at
        // that moment, false on first entry.
        if (menu != null) {
            menu!!.findItem(R.id.action_help)?.isVisible = hasMyMailTutorials
        }

        invalidateOptionsMenu()
    }

    /**
     * Finds the user's language in language_url_sufix and uses the same index in language_codes,
     * so both arrays must line up. Absent (-1) becomes 0. Example: a match at index 2 gives
     * language_codes[2]; if that is "ja", the query language is "Japanese".
     */
    private fun getAppLanguage(): String {
        val appLanguage = resources.getStringArray(R.array.language_codes).asList()[
            Math.max(
                resources.getStringArray(R.array.language_url_sufix).toList().indexOf(UserController.getInstance().language),
                0
            )
        ]
        // Maps the code to the language name used in the Contentful filter. Any unlisted code
        // falls back to "English".
        return when (appLanguage) {
            "en" -> "English"
            "ko" -> "Korean"
            "ja" -> "Japanese"
            "zh_TW" -> "Chinese (Traditional)"
            "zh_CN" -> "Chinese (Simplified)"
            else -> "English"
        }
    }
}
