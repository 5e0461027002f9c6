/*
 * Stateless helpers for views, text, device facts, bitmaps and system services, kept in one
 * object. Most of them are single calls into the Android framework. capitalize feeds
 * getDeviceName. getIntroBuilder builds the tooltip for both showIntro, which queues it in
 * OnboardingController, and showCircleIntro, which shows it at once. findViewsWithType walks the
 * view tree through a private recursive overload that fills one shared list.
 */
package com.rentetia.tec.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import co.mobiwise.materialintro.view.MaterialIntroView
import com.rentetia.tec.controllers.OnboardingController
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

object AppUtils {

    private const val TAG = "AppUtils"

    /**
     * Links shared from the app and the app's QR codes start with "tec://", e.g.
     * "tec://helpdesk/transport"; MainActivity.handleDeeplink routes them.
     */
    private const val DEEP_LINK_SCHEME = "tec"

    fun log(message: String?) {
        // A null message is logged as the text "null", so Log.d always receives a String.
        Log.d(TAG, message.toString())
    }

    fun dpToPx(dp: Float, context: Context): Float {
        // The result is not rounded. For example, 8 dp on a screen of density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * Shows the text only when there is some; a null or empty content hides the view, so a
     * recycled row does not keep an earlier text.
     */
    fun updateTextIfContentNotEmpty(textView: TextView, content: String?) {
        if (content.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.text = content
            textView.visibility = View.VISIBLE
        }
    }

    fun getDeepLinkScheme(context: Context): String {
        // The context is not read, so every caller gets DEEP_LINK_SCHEME.
        return DEEP_LINK_SCHEME
    }

    /**
     * Upper-cases the first letter of every word, e.g. "hong kong" gives "Hong Kong". Null gives "".
     */
    fun capitalize(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val result = StringBuilder(text.length)
        var capitalizeNext = true
        for (c in text) {
            // Only letters are upper-cased and the rest keep their case, so "hELLO wORLD" gives
            // "HELLO WORLD". A non-letter such as a digit leaves the flag set, so "3rd floor"
            // gives "3Rd Floor". Only whitespace sets the flag again.
            if (capitalizeNext && Character.isLetter(c)) {
                result.append(Character.toUpperCase(c))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) capitalizeNext = true
                result.append(c)
            }
        }
        return result.toString()
    }

    /**
     * The string in the app's default (English) language, whatever the device language is.
     */
    fun getDefaultString(context: Context, resId: Int): String {
        return AssetUtils.getLocaleStringResource(Locale.ENGLISH, resId, context)
    }

    /**
     * Opens the share sheet with the link as plain text.
     */
    fun shareNow(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, link)
        val chooser = Intent.createChooser(intent, null)
        // Starting an activity from a context that is not an Activity needs a new task; without
        // the flag, startActivity throws.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun hideKeyboard(activity: Activity) {
        // With nothing focused, a new View of the activity stands in for the focused view.
        val view = activity.currentFocus ?: View(activity)
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Queues a tooltip over the view with OnboardingController; it appears on the controller's
     * next show(). The key marks the tooltip as seen, so each key shows once.
     */
    fun showIntro(activity: Activity, view: View, key: String, title: String, message: String) {
        val builder = getIntroBuilder(activity, view, key, title, message)
        OnboardingController.getInstance().addToolTip(builder)
    }

    /**
     * Shows a tooltip over the view at once, without the OnboardingController queue. The key marks
     * the tooltip as seen, so each key shows once.
     */
    fun showCircleIntro(activity: Activity, view: View, key: String, title: String, message: String) {
        getIntroBuilder(activity, view, key, title, message).show()
    }

    private fun getIntroBuilder(activity: Activity, view: View, key: String, title: String, message: String): MaterialIntroView.Builder {
        // The title, when given, goes on its own line above the message.
        val text = if (title.isEmpty()) message else "$title\n$message"
        return MaterialIntroView.Builder(activity)
            .setTarget(view)
            .setInfoText(text)
            .setUsageId(key)
    }

    /**
     * The Android version of the device, e.g. "13".
     */
    fun getVersionName(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Every view of the given type in the tree under root, root included, in layout order.
     */
    fun <T> findViewsWithType(root: View, type: Class<T>): List<T> {
        val views = ArrayList<T>()
        // Fills one shared list through the recursive overload.
        findViewsWithType(root, type, views)
        return views
    }

    private fun <T> findViewsWithType(view: View, type: Class<T>, views: MutableList<T>) {
        // Depth-first order: a view is checked before its children, and the children are checked
        // in index order.
        if (type.isInstance(view)) {
            views.add(type.cast(view))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findViewsWithType(view.getChildAt(i), type, views)
            }
        }
    }

    /**
     * Turns the HTML markup into styled text, e.g. "<b>3</b> members" shows "3" in bold.
     */
    fun stripHtml(html: String): Spanned {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Removes every cookie of the app's web views, e.g. the sessions of the community and virtual
     * mail pages.
     */
    fun clearCookies(context: Context) {
        val cookieManager = CookieManager.getInstance()
        // Removal runs asynchronously with no callback. flush then writes the cookie store to
        // persistent storage.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    fun isLocationAccesGranted(activity: Activity): Boolean {
        // Only fine location counts, so a grant of coarse location alone gives false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Identifies the Resources object, so two rows showing the same text tell whether they come
     * from the same instance, e.g. "5f2a1c3".
     */
    fun hexString(res: Resources): String {
        // identityHashCode ignores any equals or hashCode override, so it tells instances apart.
        return Integer.toHexString(System.identityHashCode(res))
    }

    /**
     * Width by height in pixels, e.g. "1080 x 2340".
     */
    fun getResolution(activity: Activity): String {
        val displayMetrics = activity.resources.displayMetrics
        return "${displayMetrics.widthPixels} x ${displayMetrics.heightPixels}"
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G991B". The manufacturer is left out when the model
     * already starts with it.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The prefix test ignores case. For example, manufacturer "motorola" with model "motorola
        // edge" gives "Motorola Edge", while manufacturer "motorola" with model "moto g" gives
        // "Motorola moto g". In that second case the model keeps its own case.
        return if (model.lowercase(Locale.ENGLISH).startsWith(manufacturer.lowercase(Locale.ENGLISH))) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * The largest centred circle of the bitmap, with transparent corners.
     */
    fun getCircularBitmap(bitmap: Bitmap): Bitmap? {
        // The square side is the shorter edge; a 400 x 300 bitmap gives 300.
        val size = Math.min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true
        // The opaque circle becomes the mask. With SRC_IN, the bitmap drawn next keeps only the
        // pixels over the circle, and the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Centres the crop. For 400 x 300, left is 50 and top is 0, so source columns 50 to 350
        // fill the 300 x 300 output.
        val left = (bitmap.width - size) / 2
        val top = (bitmap.height - size) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + size, top + size), Rect(0, 0, size, size), paint)
        return output
    }

    /**
     * Null when the file is missing from the assets or is not an image.
     */
    fun getBitmapFromAssets(context: Context, fileName: String): Bitmap? {
        return try {
            // use closes the asset stream even when decoding fails. Only IOException is caught.
            context.assets.open(fileName).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun getApplicationName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * The image as JPEG in Base64 without line breaks, for an upload body. A null image gives null.
     */
    fun encodeTobase64(image: Bitmap?): String? {
        if (image == null) return null
        val outputStream = ByteArrayOutputStream()
        // 100 is the highest JPEG quality setting.
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT inserts every 76 characters.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }
}
