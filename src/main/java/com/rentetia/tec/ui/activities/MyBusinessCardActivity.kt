/*
 * Shows the user's business card as a full-screen web page and lets them share its link or close
 * the screen. onCreate wires the views, then getBusinessCard asks ApiController for the card; a
 * URL is stored in url and loaded into the WebView, and an API failure finishes the activity. Taps
 * on the page that are not drags run toggleCloseButtonAppearance, which animates the close and
 * share buttons out or back in. The share button builds a plain-text send chooser from url.
 * onResume reapplies the full-screen flags through hideSystemBars each time the screen returns.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.BusinessCard

class MyBusinessCardActivity : BaseActivity() {

    private lateinit var webView: WebView
    lateinit var webviewProgressBar: ProgressBar
    private lateinit var shareButton: ImageButton
    private lateinit var closeButton: ImageButton
    /**
     * Stays empty until a card URL arrives; the share button sends whatever value it holds at the
     * time of the tap.
     */
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)

        webviewProgressBar = findViewById(R.id.webview_progress_bar)
        shareButton = findViewById(R.id.share_button)
        closeButton = findViewById(com.tec.tec.R.id.close_button)
        webView = findViewById(R.id.info_web_view)

        // Hides the progress bar once the page reports full progress, so the bar covers the page
        // load and not only the API call.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    webviewProgressBar.visibility = View.GONE
                }
            }
        }
        // A tap that was not part of a drag toggles the close and share buttons
        webView.setOnTouchListener(object : View.OnTouchListener {
            // Gesture states for the touch listener below; they live inside the listener object,
            // so they persist across events of one gesture.
            var FINGER_RELEASED = 0
            val FINGER_TOUCHED = 1
            val FINGER_DRAGGING = 2
            val FINGER_UNDEFINED = 3
            private var fingerState = FINGER_RELEASED
            override fun onTouch(view: View?, event: MotionEvent): Boolean {

                // For example, DOWN then UP gives TOUCHED and then a toggle back to RELEASED,
                // while DOWN, MOVE, UP gives TOUCHED, DRAGGING, RELEASED with no toggle. Any other
                // action, such as a cancel, gives UNDEFINED, and a later UP from UNDEFINED still
                // toggles and resets the state.
                fingerState = when (event.action) {
                    MotionEvent.ACTION_DOWN -> if (fingerState == FINGER_RELEASED) FINGER_TOUCHED else FINGER_UNDEFINED
                    MotionEvent.ACTION_MOVE -> if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) FINGER_DRAGGING else FINGER_UNDEFINED
                    MotionEvent.ACTION_UP ->
                        if (fingerState == FINGER_DRAGGING)
                            if (fingerState == FINGER_DRAGGING) FINGER_RELEASED else FINGER_UNDEFINED
                        else {
                            toggleCloseButtonAppearance()
                            FINGER_RELEASED
                        }
                    else -> FINGER_UNDEFINED
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles links.
                return false
            }
        })

        // A null URL skips the load and leaves the screen open with nothing shown, while an API
        // error closes the activity.
        getBusinessCard({ response ->
            response?.let {
                url = it
                webviewProgressBar.visibility = View.VISIBLE
                webView.loadUrl(response)
            }
        }, {
            finish()
        })


        closeButton.setOnClickListener { finish() }
        shareButton.setOnClickListener {
            Mixpanel.getInstance().shareEBusinessCard()
            // The progress shown here is cleared again at the start of shareText, before the
            // chooser opens.
            showProgress(true)
            shareText(url)
        }
    }

    /**
     * Visibility is judged by the close button alone; both buttons share one Animation instance,
     * so they move together.
     */
    private fun toggleCloseButtonAppearance() {
        if (closeButton.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.dismiss_animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // Views are set GONE only when the dismiss animation ends, so they stay
                    // visible while it plays.
                    closeButton.visibility = View.GONE
                    shareButton.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {

                }

            })
            closeButton.startAnimation(animation)
            shareButton.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                    // Views become VISIBLE when the slide-up starts, or the animation would run on
                    // hidden views.
                    closeButton.visibility = View.VISIBLE
                    shareButton.visibility = View.VISIBLE
                }

            })
            closeButton.startAnimation(animation)
            shareButton.startAnimation(animation)
        }
    }

    /**
     * Shows the progress bar for the request and hides it again after either callback has run.
     */
    private fun getBusinessCard(onSuccess: (String?) -> Unit, onError: (ApiError?) -> Unit) {
        webviewProgressBar.visibility = View.VISIBLE
        ApiController.getInstance().getBusinessCard(object : ApiCallback<BusinessCard?> {
            override fun success(response: BusinessCard?) {
                // Passes only the card's URL, which may be null if the response or its url is
                // null.
                onSuccess.invoke(response?.url)
                webviewProgressBar.visibility = View.GONE
            }

            override fun failure(apiError: ApiError?) {
                onError.invoke(apiError)
                webviewProgressBar.visibility = View.GONE
            }
        })
    }

    private fun shareText(text: String) {
        try {
            showProgress(false)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_business_card_content, text).trimIndent()
            )
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sendIntent, "choose one"))
        } catch (e: Exception) {
        }
    }

    /**
     * Full-screen flags are reapplied on every resume, since the system may show its bars again
     * while the activity is away.
     */
    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }

    private fun hideSystemBars() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these
                // flags.
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }
}
