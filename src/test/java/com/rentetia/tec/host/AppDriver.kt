package com.rentetia.tec.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part, as Android would do it: launches the launcher activity, starts the activities the app
 * asks for, finishes and returns results, and takes a user's taps and typing. Used by the start command
 * (AppHost) and by the job tests.
 */
class AppDriver {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /** The launch intent of the app's launcher activity, as the home screen sends it. */
    fun launch(): Activity? {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle()
        return activity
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
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Runs the main looper (and its clock) while the app's background work comes back; follows activities. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val component = intent.component
            if (component == null || component.packageName != app.packageName) {
                println("[host] leaves the app: ${intent.action ?: ""} ${intent.dataString ?: ""}".trim())
                continue
            }
            start(intent)
        }
        dropFinished(deliver = true)
    }

    private fun dropFinished(deliver: Boolean) {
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

    fun back() {
        val dialog = dialog()
        if (dialog != null) dialog.onBackPressed() else activity?.onBackPressed()
        settle()
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun roots(): List<View> =
        listOfNotNull(dialog()?.window?.decorView, activity?.window?.decorView)

    private fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    fun find(target: String): View? {
        val id = idOf(target)
        for (root in roots()) {
            if (id != 0) root.findViewById<View>(id)?.takeIf { it.isShown }?.let { return it }
            findByText(root, target)?.let { return it }
        }
        return null
    }

    private fun findByText(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString().trim().equals(text, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun tap(target: String) {
        val view = find(target)
        if (view == null) {
            val id = idOf(target)
            val act = activity
            check(id != 0 && act != null && shadowOf(act).clickMenuItem(id)) { "nothing to tap: $target" }
        } else {
            var clickable: View? = view
            while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
            (clickable ?: view).performClick()
        }
        settle()
    }

    fun type(target: String, text: String) {
        val view = find(target)?.let { editText(it) } ?: error("no field: $target")
        view.setText(text)
        settle(300)
    }

    private fun editText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
        return null
    }

    /** What the screen shows: the activity, a dialog, and the visible texts (with view ids to tap). */
    fun screen(): String {
        val out = StringBuilder("screen: ${activity?.javaClass?.simpleName ?: "(none)"}\n")
        dialog()?.let { out.append("dialog: ${it.javaClass.simpleName}\n"); texts(it.window!!.decorView, out) }
        activity?.let { texts(it.window.decorView, out) }
        return out.toString()
    }

    fun texts(): String = StringBuilder().also { out -> roots().forEach { texts(it, out) } }.toString()

    private fun texts(view: View, out: StringBuilder) {
        if (!view.isShown) return
        val name = if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) app.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.let { tv -> tv.text?.toString()?.takeIf { it.isNotBlank() } ?: tv.hint?.let { "($it)" } }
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
}
