package com.rentetia.tec.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.RatingBar
import android.widget.TextView
import co.mobiwise.materialintro.view.MaterialIntroView
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part, as Android would do it: launches the launcher activity, delivers VIEW intents (deep links,
 * notification taps), starts the activities the app asks for, finishes and returns results, asks the user's
 * answer to permission requests, stands in for the system image picker and the camera, and takes a user's
 * taps, long presses, typing, picks, ratings, drags and scrolls. Used by the start command (AppHost) and by
 * the job tests.
 */
class AppDriver {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val answeredPermissions = ArrayList<ShadowActivity.PermissionsRequest>()
    /** The activity waiting for the system image picker's answer, and the intent it sent. */
    private var picker: Pair<Activity, Intent>? = null
    private var toastsSeen = 0

    init {
        // frames come as the app's clock runs (settle), not all at once when a window shows: an animation
        // (the splash's) then takes its time, as on a device
        ShadowChoreographer.setPaused(true)
    }

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /**
     * The launch intent of the app's launcher activity, as the home screen sends it; the app then works [millis]
     * (0: its first screen, as it shows when it starts).
     */
    fun launch(millis: Long = 1500): Activity? {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        if (millis > 0) settle(millis)
        return activity
    }

    /** A VIEW intent (a deep link, a notification tap) resolved through the manifest's intent filters. */
    fun open(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?: error("no activity opens $uri")
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
        start(intent)
        settle()
    }

    fun start(intent: Intent) {
        val name = intent.component!!.className
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { it.get().finish() }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val i = stack.indexOfFirst { it.get().javaClass.name == name }
            if (i >= 0) stack.subList(i, stack.size).forEach { it.get().finish() }
        }
        dropFinished(deliver = false)
        stack.lastOrNull()?.let { it.pause().stop() }
        println("[host] starts ${name.substringAfterLast('.')}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).create()
        // as on Android, an activity that finishes in onCreate is never started, resumed nor shown
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible().topActivityResumed(true)
        stack.add(controller)
        // the window's first frame (layout and drawing), as the screen shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
    }

    /** Runs the main looper (and its clock) while the app's background work comes back; follows activities. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            roots().forEach { computeScrolls(it) }
            follow()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** A frame's scroll step, as the draw pass takes it (e.g. a pager's smooth scroll to a tapped tab). */
    private fun computeScrolls(view: View) {
        view.computeScroll()
        if (view is ViewGroup) for (i in 0 until view.childCount) computeScrolls(view.getChildAt(i))
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val component = intent.component
            if (component == null || component.packageName != app.packageName) {
                val act = activity
                // a chooser is the image picker only when it wraps one
                val chosen = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) else intent
                if (act != null && chosen?.action in PICKER_ACTIONS) {
                    picker = Pair(act, intent)
                    println("[host] the system image picker opens (step: image <file>)")
                } else if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    println("[host] leaves the app: ${intent.action ?: ""} ${intent.dataString ?: ""}".trim())
                }
                continue
            }
            start(intent)
        }
        dropFinished(deliver = true)
        // a result delivered just now may have started the next activity: follow it before the screen is read
        if (shadowOf(app).peekNextStartedActivity() != null) follow()
    }

    private fun dropFinished(deliver: Boolean) {
        // finishAffinity() also finishes the activities below the caller in the task
        val affinity = stack.indexOfLast { it.get() in TaskShadowActivity.affinityFinished }
        if (affinity >= 0) stack.subList(0, affinity).forEach { it.get().finish() }
        TaskShadowActivity.affinityFinished.clear()
        var i = stack.size - 1
        var topGone = false
        while (i >= 0) {
            val controller = stack[i]
            val finished = controller.get()
            if (finished.isFinishing || finished.isDestroyed) {
                stack.removeAt(i)
                if (!finished.isDestroyed) controller.pause().stop().destroy()
                val parent = stack.getOrNull(i - 1)
                if (deliver && parent != null) {
                    val shadow = shadowOf(finished)
                    try {
                        shadowOf(parent.get()).receiveResult(controller.intent, shadow.resultCode, shadow.resultIntent)
                    } catch (e: RuntimeException) {
                        // not started for a result
                    }
                }
                if (i == stack.size) topGone = true
            }
            i--
        }
        if (topGone) stack.lastOrNull()?.let { it.restart().resume() }
    }

    /** Android rebuilds the top activity, as on a rotation: it saves its state, and a new one restores it. */
    fun recreate() {
        val old = stack.removeAt(stack.size - 1)
        val state = Bundle()
        old.pause().saveInstanceState(state).stop().destroy()
        stack.add(Robolectric.buildActivity(old.get().javaClass, old.intent).create(state).start()
            .restoreInstanceState(state).postCreate(state).resume().visible().topActivityResumed(true))
        settle()
    }

    fun back() {
        val dialog = dialog()
        if (dialog != null) dialog.onBackPressed() else activity?.onBackPressed()
        settle()
    }

    /**
     * The topmost dialog still showing over the screen's activity: a dialog shown and dismissed over it
     * (e.g. a progress one) uncovers it again.
     */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { d ->
        var c = d.context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        d.isShowing && (c !is Activity || c === activity)
    }

    private fun roots(): List<View> =
        listOfNotNull(dialog()?.window?.decorView, activity?.window?.decorView)

    /** What takes a finger's touches: a shown dialog, else a tooltip over the activity, else the activity. */
    private fun touchRoot(): View? = dialog()?.window?.decorView ?: tooltip() ?: activity?.window?.decorView

    /**
     * The topmost tooltip (a MaterialIntroView, laid on the window's decor) over the activity: it takes every
     * touch until one closes it.
     */
    fun tooltip(): MaterialIntroView? = (activity?.window?.decorView as ViewGroup?)
        ?.let { d -> (d.childCount - 1 downTo 0).map { d.getChildAt(it) }.firstOrNull { it is MaterialIntroView && onScreen(it) } as MaterialIntroView? }

    private fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /**
     * The view named by [target]: a view id, or a shown text or hint; "name#n" is the n-th of several such
     * views (1 is the first), in what takes the touches: a dialog or a tooltip while one shows, else the activity.
     */
    fun find(target: String): View? {
        val n = target.substringAfterLast('#', "").toIntOrNull()
        val name = if (n != null) target.substringBeforeLast('#') else target
        val id = idOf(name)
        val root = touchRoot() ?: return null
        val found = ArrayList<View>()
        if (id != 0) collect(root, found) { it.id == id }
        if (found.isEmpty()) collect(root, found) { matchesText(it, name) }
        return found.getOrNull((n ?: 1) - 1)
    }

    /** Shown, and not on a pager's page beside the current one (left or right of the window). */
    private fun onScreen(view: View): Boolean {
        if (!view.isShown) return false
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val windowWidth = view.rootView.width
        return windowWidth == 0 || view.width == 0 || (at[0] + view.width > 0 && at[0] < windowWidth)
    }

    private fun collect(view: View, out: MutableList<View>, test: (View) -> Boolean) {
        if (!onScreen(view)) return
        if (test(view)) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out, test)
    }

    private fun matchesText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString().trim().equals(text, ignoreCase = true) ||
            (view.text.isEmpty() && view.hint?.toString()?.trim().equals(text, ignoreCase = true))
        is TextInputLayout -> view.hint?.toString()?.trim().equals(text, ignoreCase = true)
        else -> false
    }

    /**
     * A tap, as a finger gives it: on the view or the nearest clickable view around it (else the first
     * clickable view inside it), or on a list's row; a disabled view takes no tap. An id that no view
     * shows may be an options-menu item. A tooltip takes any tap (it closes); a dialog, only on itself.
     */
    fun tap(target: String) {
        val view = find(target)
        val root = touchRoot()
        if (view == null && root is MaterialIntroView) {
            println("[host] the tooltip takes the tap and closes: $target is not reached")
            root.performClick()
        } else if (view == null) {
            val id = idOf(target)
            val act = activity
            check(dialog() == null) { "nothing to tap in the dialog: $target" }
            check(id != 0 && act != null && shadowOf(act).clickMenuItem(id)) { "nothing to tap: $target" }
        } else {
            click(view, target)
        }
        settle()
    }

    private fun click(view: View, target: String) {
        var v: View? = view
        while (v != null && !v.isClickable) {
            val parent = v.parent
            if (parent is AdapterView<*> && parent !is AbsSpinner) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            v = parent as? View
        }
        val clicked = v ?: firstClickableInside(view) ?: view
        if (!clicked.isEnabled) println("[host] $target is disabled: the tap does nothing")
        else clicked.performClick()
    }

    private fun firstClickableInside(view: View): View? {
        val queue = ArrayDeque(listOf(view))
        while (queue.isNotEmpty()) {
            val v = queue.removeFirst()
            if (v.isShown && v.isClickable) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) queue.add(v.getChildAt(i))
        }
        return null
    }

    fun longPress(target: String) {
        var view: View? = find(target) ?: error("nothing to press: $target")
        while (view != null && !view.isLongClickable) view = view.parent as? View
        checkNotNull(view) { "nothing takes a long press: $target" }.performLongClick()
        settle()
    }

    fun type(target: String, text: String) {
        val view = find(target)?.let { editText(it) } ?: error("no field: $target")
        // a keyboard edits the field's text (keeping what the view watches on it) and leaves the cursor after it
        view.text.replace(0, view.text.length, text)
        view.setSelection(view.text.length)
        settle(300)
    }

    /** Chooses [item] in a drop-down: a Spinner, or an AutoCompleteTextView's list (exposed drop-downs). */
    fun pick(target: String, item: String) {
        val root = find(target) ?: error("no drop-down: $target")
        val field = ArrayList<View>().also { collect(root, it) { v -> v is AbsSpinner || v is AutoCompleteTextView } }
            .firstOrNull() ?: error("no drop-down: $target")
        if (field is AutoCompleteTextView) {
            field.performClick()
            field.showDropDown()
            settle(300)
            val adapter = field.adapter ?: error("the drop-down $target lists nothing")
            val i = (0 until adapter.count).firstOrNull { item in labels(adapter.getItem(it), adapter.getView(it, null, field.parent as? ViewGroup)) }
                ?: error("$target lists no $item")
            // the finger's tap on the row of the open list
            val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }
                .get(field) as ListPopupWindow
            val list = popup.listView ?: error("the drop-down $target does not open")
            // a row the open list has not drawn is first scrolled into view, as a finger would
            if (i < list.firstVisiblePosition || i > list.lastVisiblePosition) {
                list.setSelection(i)
                settle(300)
            }
            list.performItemClick(list.getChildAt(i - list.firstVisiblePosition), i, adapter.getItemId(i))
        } else {
            val spinner = field as AbsSpinner
            val adapter = spinner.adapter ?: error("the drop-down $target lists nothing")
            val i = (0 until adapter.count).firstOrNull { item in labels(adapter.getItem(it), adapter.getView(it, null, spinner)) }
                ?: error("$target lists no $item")
            spinner.setSelection(i)
        }
        settle()
    }

    /** The texts a row shows (a row may show a section header above its item), else the item's text. */
    private fun labels(item: Any?, view: View?): List<String> {
        val texts = ArrayList<View>()
        if (view != null) collectAll(view, texts)
        return texts.filterIsInstance<TextView>().filter { it.text.isNotBlank() && it.visibility == View.VISIBLE }
            .map { it.text.toString().trim() }.ifEmpty { listOf(item.toString().trim()) }
    }

    private fun collectAll(view: View, out: MutableList<View>) {
        out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectAll(view.getChildAt(i), out)
    }

    /** Gives a RatingBar [stars] with a finger's touch at that star. */
    fun rate(target: String, stars: Int) {
        val bar = find(target)?.let { v -> ArrayList<View>().also { collect(v, it) { x -> x is RatingBar } }.firstOrNull() }
            as? RatingBar ?: error("no rating bar: $target")
        // a touch fills the star under the finger: the middle of the last step up to [stars]
        val width = bar.width - bar.paddingLeft - bar.paddingRight
        val progress = stars * bar.max / bar.numStars.toFloat()
        val x = bar.paddingLeft + width * (progress - 0.4f) / bar.max
        gesture(bar, listOf(Pair(x, bar.height / 2f)))
        settle(300)
    }

    /** A finger put on the middle of the view and moved by ([dxDp], [dyDp]) before it lifts. */
    fun drag(target: String, dyDp: Float, dxDp: Float = 0f) {
        val view = find(target) ?: error("nothing to drag: $target")
        val density = app.resources.displayMetrics.density
        val steps = maxOf(1, (maxOf(Math.abs(dxDp), Math.abs(dyDp)) * density / 8).toInt())
        val x = view.width / 2f
        val y = view.height / 2f
        gesture(view, (0..steps).map { Pair(x + dxDp * density * it / steps, y + dyDp * density * it / steps) })
        settle(500)
    }

    /**
     * Touch events through the view's window, as the screen sends them: down at the first point (in the
     * view's coordinates where the finger went down), moves through the rest, up at the last.
     */
    private fun gesture(view: View, points: List<Pair<Float, Float>>) {
        touchMode(view)
        val root = view.rootView
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val downTime = SystemClock.uptimeMillis()
        var time = downTime
        fun send(action: Int, p: Pair<Float, Float>) {
            val event = MotionEvent.obtain(downTime, time, action, at[0] + p.first, at[1] + p.second, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            time += 16
        }
        send(MotionEvent.ACTION_DOWN, points.first())
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
    }

    /** Scrolls the screen's lists and scroll views down, as a thumb does, until [target] shows. */
    fun scrollTo(target: String) {
        repeat(60) {
            if (find(target) != null) return
            val scrollable = ArrayList<View>().also { list -> touchRoot()?.let { collect(it, list) { v -> v.canScrollVertically(1) } } }
                .firstOrNull() ?: error("nothing scrolls to $target")
            touchMode(scrollable)
            if (scrollable is AbsListView) scrollable.scrollListBy(scrollable.height / 2)
            else scrollable.scrollBy(0, scrollable.height / 2)
            settle(300)
        }
        checkNotNull(find(target)) { "no $target after scrolling" }
    }

    /**
     * A finger on the screen: the view's window goes into touch mode, as on a device (a list then drops its
     * keyboard selection, which would otherwise pull it back to its first row).
     */
    fun touchMode(view: View) {
        if (view.isInTouchMode) return
        val root = ReflectionHelpers.callInstanceMethod<Any>(view, "getViewRootImpl") ?: return
        ReflectionHelpers.callInstanceMethod<Boolean>(root, "ensureTouchModeLocally", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
    }

    /** The permission request that waits for the user's answer, the topmost first. */
    fun permissionRequest(): ShadowActivity.PermissionsRequest? = stack.asReversed()
        .mapNotNull { shadowOf(it.get()).lastRequestedPermission }.firstOrNull { it !in answeredPermissions }

    /** The user's answer to the system's permission dialog: allow or deny what the app asked for. */
    fun answerPermission(allow: Boolean) {
        val controller = stack.asReversed().firstOrNull {
            shadowOf(it.get()).lastRequestedPermission?.let { r -> r !in answeredPermissions } == true
        } ?: error("no permission is asked")
        val request = shadowOf(controller.get()).lastRequestedPermission
        answeredPermissions.add(request)
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // as the system's answer does, this ends the pending request, so the activity may ask again
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(controller.get(), false)
        controller.get().onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        settle()
    }

    /** The system image picker's answer: the chosen [file] (a content the app reads by its uri). */
    fun pickImage(file: File) {
        check(picker != null) { "no image picker is open" }
        check(file.isFile) { "no image file: $file" }
        answerPicker(Uri.fromFile(file.absoluteFile))
    }

    /** The system contact picker's answer: the chosen entry, a row the app reads by its [uri]. */
    fun pickContact(uri: Uri) = answerPicker(uri)

    /** The open system picker answers with the chosen [uri]. */
    private fun answerPicker(uri: Uri) {
        val (act, intent) = picker ?: error("no picker is open")
        picker = null
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    /** The camera reads a QR code: the running scanner hands its text to the handler the app set. */
    fun scan(text: String) {
        val scanner = ArrayList<View>().also { list -> touchRoot()?.let { collect(it, list) { v -> v is ZXingScannerView } } }
            .firstOrNull() ?: error("no scanner shows")
        val field = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
        val handler = field.get(scanner) as ZXingScannerView.ResultHandler? ?: error("the scanner is not reading")
        // the scanner reads one code, then waits for resumeCameraPreview
        field.set(scanner, null)
        handler.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        settle()
    }

    private fun editText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * What the screen shows: the activity, a dialog, and the visible texts (with view ids to tap); a toast
     * shown since the last look, and a permission the app asks for.
     */
    fun screen(): String {
        val out = StringBuilder("screen: ${activity?.javaClass?.simpleName ?: "(none)"}\n")
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            out.append("toast: ${ShadowToast.getTextOfLatestToast()}\n")
        }
        permissionRequest()?.let { out.append("permission asked: ${it.requestedPermissions.joinToString()} (allow | deny)\n") }
        dialog()?.let { out.append("dialog: ${it.javaClass.simpleName}\n"); texts(it.window!!.decorView, out) }
        activity?.let { texts(it.window.decorView, out) }
        // Robolectric's WebView draws nothing: the address it loads tells the page
        activity?.let { a -> ArrayList<View>().also { collect(a.window.decorView, it) { v -> v is WebView } } }?.forEach {
            shadowOf(it as WebView).lastLoadedUrl?.let { url -> out.append("web: $url\n") }
        }
        return out.toString()
    }

    fun texts(): String = StringBuilder().also { out -> roots().forEach { texts(it, out) } }.toString()

    private fun texts(view: View, out: StringBuilder) {
        if (!onScreen(view)) return
        val name = if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) app.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.let { tv -> tv.text?.toString()?.takeIf { it.isNotBlank() }
            ?.let { if (tv.transformationMethod is PasswordTransformationMethod) "•".repeat(it.length) else it } ?: tv.hint?.let { "($it)" } }
            ?: (view as? RatingBar)?.let { "${it.rating} of ${it.numStars} stars" } ?: (view as? TextInputLayout)?.hint?.let { "($it)" }
        if (text != null) out.append("  ").append(if (name != null) "[$name] " else "").append(text.replace('\n', ' ')).append('\n')
        else if (name != null && view.isClickable) out.append("  [$name]\n")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    /** Saves a picture of the screen where Robolectric's native graphics can draw it. */
    fun picture(file: File) {
        try {
            val root = dialog()?.window?.decorView ?: activity?.window?.decorView ?: return
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: $file")
        } catch (t: Throwable) {
            println("(no picture: $t)")
        }
    }

    companion object {
        private val PICKER_ACTIONS = setOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT)
    }
}
