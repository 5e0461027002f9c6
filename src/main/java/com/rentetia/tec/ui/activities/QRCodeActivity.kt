/*
 * Hosts a two-section QR screen that swaps the content of one shared contentFrame. One section
 * shows a MyQRCodeFragment, and the other builds a ZXing camera scanner with a help row on top.
 * Before anything new is added, the frame is cleared, and the camera is stopped before its scanner
 * view is discarded. Each decoded code goes to ApiController, and the success or error dialog that
 * follows restarts the preview when it is closed. The exception is a sign-out code: it leads to a
 * book-again prompt whose positive button finishes with RESULT_OK. currentTabSection decides
 * whether onResume restarts the camera, and onPause stops it whenever a scanner exists.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.zxing.Result
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.dialog.SuccessDialog
import com.rentetia.tec.ui.fragments.MyQRCodeFragment
import com.rentetia.tec.ui.fragments.QRCodeScannerUsageFragment
import com.rentetia.tec.utils.PermissionHelper
import com.rentetia.tec.utils.PermissionUtils
import com.rentetia.tec.utils.SharedPrefUtils

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Serves as the scanner's result handler and as the usage fragment's listener, so closing that
 * fragment rebuilds the scanner through onDialogDismissed.
 */
class QRCodeActivity : BaseActivity(), ZXingScannerView.ResultHandler, QRCodeScannerUsageFragment.QRCodeScannerUsageFragmentListener {
    companion object {
        val EXTRAS_IS_QR_CODE_SCANNER = "EXTRAS_IS_QR_CODE_SCANNER"
    }

    private val SCAN_QR_ONBOARDING_REQUEST: Int = 1001
    private lateinit var contentFrame: FrameLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var viewpager: CustomViewPager
    /**
     * Starts as MY_QR_CODE, but the block posted in onCreate switches it to QR_CODE_SCANNER.
     * onResume reads it to decide whether to start the camera.
     */
    private var currentTabSection: QRCodeTabSection = QRCodeTabSection.MY_QR_CODE
    /**
     * Null until showQRScanner first runs, and each later call replaces it with a new view after
     * stopping the old one's camera. The dialog callbacks dereference it with !!, relying on the
     * scan having come from this view.
     */
    var mScannerView: ZXingScannerView? = null
    var onTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            when (tab.position) {
                QRCodeTabSection.MY_QR_CODE.index -> {
                    currentTabSection = QRCodeTabSection.QR_CODE_SCANNER
                }
                QRCodeTabSection.QR_CODE_SCANNER.index -> {
                    currentTabSection = QRCodeTabSection.MY_QR_CODE
                }
            }

            // Dispatches on the section just set. MY_QR_CODE swaps in the fragment and
            // QR_CODE_SCANNER goes through the permission check, each after logging its Mixpanel
            // click.
            when (currentTabSection) {
                QRCodeTabSection.MY_QR_CODE -> {
                    Mixpanel.getInstance().clickQRCodeType(Mixpanel.QRCodeType.Show)
                    showMyQRCode()
                }
                QRCodeTabSection.QR_CODE_SCANNER -> {
                    Mixpanel.getInstance().clickQRCodeType(Mixpanel.QRCodeType.Scan)
                    openQRScannerIfPermissionGranted()
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * index is compared with TabLayout.Tab.position in the listener, so it has to match the tab
     * order in the layout.
     */
    enum class QRCodeTabSection(val index: Int, val sectionName: String) {
        MY_QR_CODE(0, "My QR Code"),
        QR_CODE_SCANNER(1, "Scan QR Code")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        initToolbar(findViewById<MaterialToolbar>(R.id.info_toolbar), resources.getString(R.string.qr_code))
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.info_toolbar))
        tabLayout = findViewById(R.id.qrCodeTabLayout)
        viewpager = findViewById(R.id.qrCodeViewPager)
        contentFrame = findViewById(R.id.qrCodeContentFrame)

        tabLayout.visibility = View.VISIBLE
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val heightPixels = windowManager.defaultDisplay.height - tabLayout.height
        contentFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels)

        // The listener is attached before the posted block runs, and that block sets the section
        // directly, so the first scanner opens without any tab selection event.
        initTab()
        // Defers the initial scanner setup to a later main-thread message, once the views are
        // attached, so the contentFrame.height used by showPermissionButtonLayout is normally
        // measured by then.
        tabLayout.post {
            currentTabSection = QRCodeTabSection.QR_CODE_SCANNER
            openQRScannerIfPermissionGranted()
            Mixpanel.getInstance().clickQRCodeType(Mixpanel.QRCodeType.Scan, true)
        }
    }

    private fun initTab() {
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    private fun showMyQRCode() {
        // The camera is stopped before removeAllViews because the old scanner view stays
        // referenced in mScannerView after it leaves the frame.
        mScannerView?.stopCamera()
        contentFrame.removeAllViews()
        val fragment = MyQRCodeFragment().newInstance("");
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.qrCodeContentFrame, fragment)
                .commit()
    }

    /**
     * Reached from the onboarding check, the hint row and the help menu item. It replaces whatever
     * is in contentFrame with the usage fragment, sliding it in.
     */
    private fun showScanQRCodeUsage() {
        mScannerView?.stopCamera()
        contentFrame.removeAllViews()
        // Passing this registers the activity as the fragment's listener, which is how
        // onDialogDismissed brings the scanner back.
        val fragment = QRCodeScannerUsageFragment().newInstance("", this);
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.mtrl_bottom_sheet_slide_in, R.anim.mtrl_bottom_sheet_slide_out)
                .replace(R.id.qrCodeContentFrame, fragment)
                .commit()
    }

    /**
     * Scanner overlay that keeps the library's square framing box and draws an extra line of white
     * text with PAINT after the library's own drawing.
     */
    private class CustomViewFinderView : ViewFinderView {
        companion object {
            val TRADE_MARK_TEXT = ""
            val TRADE_MARK_TEXT_SIZE_SP = 40
        }

        val PAINT = Paint()

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            init()
        }

        private fun init() {
            PAINT.color = Color.WHITE
            PAINT.isAntiAlias = true
            // Converts 40 sp to pixels using the display's scaled density, so a scaled density of
            // 3 gives 40 × 3 = 120 px.
            val textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP.toFloat(), resources.displayMetrics)
            PAINT.textSize = textPixelSize
            setSquareViewFinder(true)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            drawTradeMark(canvas)
        }

        private fun drawTradeMark(canvas: Canvas) {
            val framingRect = framingRect
            val tradeMarkTop: Float
            val tradeMarkLeft: Float
            // With a framing rectangle, the text baseline sits textSize + 10 px below its bottom,
            // aligned with its left edge. For example, bottom 900 and textSize 120 put the
            // baseline at y 1030.
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + PAINT.textSize + 10
                tradeMarkLeft = framingRect.left.toFloat()
            } else {
                tradeMarkTop = 10f
                tradeMarkLeft = canvas.height - PAINT.textSize - 10
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT)
        }
    }

    private fun showQRScanner() {
        mScannerView?.stopCamera()
        // A new anonymous subclass is created each time so that the library builds its view finder
        // from CustomViewFinderView instead of its default one.
        mScannerView = object : ZXingScannerView(this) {
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(context)
            }
        }

        // Clears any previous content before the new views are added. The scanner goes in first so
        // the help row added later draws on top of it.
        contentFrame.removeAllViews()
        mScannerView!!.setBorderColor(resources.getColor(R.color.rusty_orange))
        contentFrame.addView(mScannerView);
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        val frameLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frameLayoutParams.gravity = Gravity.BOTTOM
        // Side margins are 30 px, and the bottom margin is a quarter of the display height, so a
        // 1920 px display gives 480 px, lifting the hint above the bottom edge.
        frameLayoutParams.setMargins(30, 0, 30, (windowManager.defaultDisplay.getHeight() / 4))

        linearLayout.layoutParams = frameLayoutParams
        val textView = RegularTextView(this)
        textView.text = resources.getString(R.string.qr_scanner_help_hint)
        textView.setTextColor(resources.getColor(R.color.white_two))
        textView.setShadowLayer(2F, 0.8f, 0.8f, resources.getColor(R.color.black))
        textView.textSize = 12F

        val helpImageView = ImageView(this)
        helpImageView.setImageResource(R.drawable.ic_action_help);
        helpImageView.setColorFilter(resources.getColor(R.color.font_gold))
        helpImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        textView.layoutParams = layoutParams
        linearLayout.addView(textView)
        linearLayout.addView(helpImageView)
        contentFrame.addView(linearLayout)
        // Tapping anywhere in the row, text or icon, opens the usage fragment, which stops this
        // scanner's camera.
        linearLayout.setOnClickListener {
            showScanQRCodeUsage()
        }
        // onResume is called directly so the new view gets this activity as result handler and
        // starts its camera. This only has effect when currentTabSection is QR_CODE_SCANNER.
        onResume()
        // Runs after the camera start, so on first use the usage fragment immediately replaces the
        // scanner and stops the camera again.
        showOnBoardingScreenIfNeeded()
    }

    private fun showOnBoardingScreenIfNeeded() {
        // The flag is written right after the usage fragment is requested. When that fragment's
        // dismissal calls showQRScanner again, this check is skipped and no loop forms.
        val isShowQRAuthenticator = SharedPrefUtils.getBoolean("hasShowQRAuthenticatorPopup", false)
        if (!isShowQRAuthenticator) {
            showScanQRCodeUsage()
            SharedPrefUtils.putBoolean("hasShowQRAuthenticatorPopup", true)
        }
    }

    private fun openQRScannerIfPermissionGranted() {
        // If not granted, it shows the fallback button and asks for the camera, passing
        // showQRScanner as the callback. If granted, it opens the scanner directly.
        val cameraGroupGranted = PermissionUtils.isGranted("android.permission-group.CAMERA")
        if (!cameraGroupGranted) {
            showPermissionButtonLayout()
            PermissionHelper.requestCamera({
                showQRScanner()
            })
        } else {
            showQRScanner()
        }
    }

    private fun showPermissionButtonLayout() {
        contentFrame.removeAllViews()
        val btnGrantCameraPermission = CustomButton(this);
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The top margin is a third of the frame height minus the button height. The button has
        // not been laid out yet, so its height is normally 0, and a 1500 px frame gives a 500 px
        // margin.
        layoutParams.setMargins(0, (contentFrame.height / 3) - btnGrantCameraPermission.height, 0, 0)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        btnGrantCameraPermission.layoutParams = layoutParams
        btnGrantCameraPermission.setPadding(16, 16, 16, 16);
        btnGrantCameraPermission.setText(resources.getString(R.string.qr_scan_qr_code))
        btnGrantCameraPermission.setBackgroundColor(resources.getColor(R.color.main_blue))
        btnGrantCameraPermission.setTextColor(resources.getColor(R.color.white))
        // Tapping re-runs the permission check, which either asks again or opens the scanner.
        btnGrantCameraPermission.setSafeOnClickListener {
            openQRScannerIfPermissionGranted()
        }
        contentFrame.addView(btnGrantCameraPermission)
    }

    /**
     * Called by the scanner after a decode. Every dialog path that follows ends in
     * resumeCameraPreview with this activity as handler, to re-arm scanning for the next code.
     */
    override fun handleResult(rawResult: Result) {
        val qrCodeContent = rawResult.text;
        processQRCode(qrCodeContent)
    }

    private fun processQRCode(qrCodeContent: String) {
        // Sends the raw decoded text unchanged, and the reply body is not used. Both outcomes
        // vibrate before showing their dialog.
        ApiController.getInstance().scanQRCode(qrCodeContent, object : ApiCallback<String?> {
            override fun success(data: String?) {
                vibrate()
                showScanSucceedDialog(qrCodeContent)
            }

            override fun failure(apiError: ApiError?) {
                vibrate()
                val title = getString(R.string.error)
                val message = getString(R.string.qr_code_error_invalid_qr_code_scanned)
                showAlertMessage(title, message);
            }
        })
    }

    private fun showAlertMessage(title: String, message: String) {
        // GenericDialog receives its title and message through these argument keys.
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)
        val dialog = GenericDialog();
        dialog.arguments = bundle
        dialog.setCallback(object : GenericDialogListener {
            override fun ok() {
                // postDelayed with 0 queues the resume on this thread's looper, so it runs after
                // the dialog's click handling returns rather than inside it.
                Handler().postDelayed({
                    mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                }, 0)
            }

            override fun cancel() {
                Handler().postDelayed({
                    mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                }, 0)
            }

        });
        // The tag is the activity's class name, the same one the success dialog uses.
        dialog.show(supportFragmentManager, this.localClassName)
    }

    private fun showScanSucceedDialog(qrCodeContent: String) {
        val dialog = SuccessDialog();
        dialog.setCallback(object : GenericDialogListener {
            override fun ok() {
                Log.d(this.javaClass.name, "showBookAgainMessage qr:" + qrCodeContent)
                // Only codes whose text contains the coworking sign-out path lead to the
                // book-again prompt. In that case the preview stays stopped until the prompt is
                // answered or cancelled.
                if (qrCodeContent.contains("/coworking/signout")) {
                    showBookAgainMessage()
                } else {
                    Handler().postDelayed({
                        mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                    }, 0)
                }
            }

            override fun cancel() {
                Log.d(this.javaClass.name, "showBookAgainMessage cancel")
                Handler().postDelayed({
                    mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                }, 0)
            }

        });
        dialog.show(supportFragmentManager, this.localClassName)
    }

    /**
     * Both buttons set performedSignoutActivity, but only the positive one ends the activity with
     * RESULT_OK. The negative button and a cancel resume scanning instead.
     */
    internal fun showBookAgainMessage() {
        val positiveBtnString = resources.getString(R.string.coworking_book_again)
        val negativeBtnString = resources.getString(R.string.button_no)
        val bookAgainMessage = resources.getString(R.string.coworking_book_again_message)

        // The message is rendered through GenericDialogView, which is set as the dialog's custom
        // view instead of passed to setMessage.
        val viewResId: GenericDialogView = GenericDialogView(this, title = null, message = bookAgainMessage)
        MaterialAlertDialogBuilder(this)
                .setPositiveButton(positiveBtnString) { _, _ ->
                    Log.d(this.javaClass.name, "showBookAgainMessage")
                    Mixpanel.getInstance().clickOnBookAgainPopupDialog(true)
                    UserController.getInstance().performedSignoutActivity = true
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .setNegativeButton(negativeBtnString) { _, _ ->
                    Mixpanel.getInstance().clickOnBookAgainPopupDialog(false)
                    UserController.getInstance().performedSignoutActivity = true
                    Handler().postDelayed({
                        mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                    }, 0)
                }
                .setCancelable(true)
                .setOnCancelListener {
                    Handler().postDelayed({
                        mScannerView!!.resumeCameraPreview(this@QRCodeActivity)
                    }, 0)
                }
                .setView(viewResId)
                .show()

    }

    private fun vibrate() {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // On Android O and later it uses a 500 ms one-shot effect at default amplitude, and older
        // SDKs use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    override fun onResume() {
        super.onResume()

        // The camera starts only on the scanner section and only once a view exists. Setting the
        // handler first routes the next decode to handleResult.
        if (currentTabSection == QRCodeTabSection.QR_CODE_SCANNER) {
            if (mScannerView != null) {
                mScannerView!!.setResultHandler(this)
                mScannerView!!.startCamera()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the camera on every pause regardless of section, so it is released while the
        // activity is paused.
        if (mScannerView != null) {
            mScannerView!!.stopCamera()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The help item opens the same usage fragment as the hint row, and home acts as back.
            R.id.action_help -> {
                showScanQRCodeUsage()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Implements the usage fragment's listener. It rebuilds the scanner from scratch because the
     * fragment replaced the frame's content and stopped the camera.
     */
    override fun onDialogDismissed() {
        showQRScanner()
    }


}
