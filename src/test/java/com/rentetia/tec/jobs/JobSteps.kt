/*
 * Helpers shared by the job tests. There are two ways to start signed in, which differ in how they
 * wait for MainActivity, plus view-tree searches and waits built on AppDriver. The searches walk
 * only shown views and look in an open dialog before the activity. Every wait settles in fixed
 * slices and checks once more after the last one.
 */
package com.rentetia.tec.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.login
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.utils.SharedPrefUtils
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue

/**
 * Shared steps of the job tests: a seeded member signed in (as the login screen does) who has agreed to the
 * terms (as InfoActivity's agree button records it), then the app started from its launcher.
 * Robolectric keeps the app's singletons between tests, so any earlier member is logged out first.
 */
fun startSignedIn(email: String, password: String, closeTooltips: Boolean = true): AppDriver {
    // a member signed in by an earlier test in this process signs out first, as Settings -> Logout does
    UserController.getInstance().logout()
    val (tokens, error) = login(email, password)
    // login returns the tokens and an error; a null token fails the test with the error as its
    // message.
    assertNotNull(error?.toString(), tokens)
    // Set before the launch, so the start skips the terms screen.
    SharedPrefUtils.putBoolean("hasAgreedTNC_2_3", true)
    val driver = AppDriver()
    driver.launch()
    driver.settle(3000)
    // The promotion pop-up is looked for only once, after the 3 s settle.
    if (driver.find("promotion_popup_close_button") != null) driver.tap("promotion_popup_close_button")
    if (closeTooltips) driver.closeTooltips()
    assertTrue(driver.screen(), driver.activity is MainActivity)
    return driver
}

/** Opens the My profile tab and closes the tooltip that shows there the first time, as a user does. */
fun AppDriver.openProfileTab() {
    tap("action_profile")
    closeTooltips()
}

/** Closes the tooltips over the screen with a tap on each, as a user does (a tooltip takes every touch). */
fun AppDriver.closeTooltips() {
    // Each pass taps the current tooltip's info text. When there is no tooltip, info view or text,
    // the elvis returns and ends the loop.
    while (true) tap(tooltip()?.infoView?.text?.toString() ?: return)
}

/** The first visible text view (in a dialog first, then the activity) whose text contains [part]. */
fun AppDriver.findContaining(part: String): TextView? {
    // The dialog comes first, so its text wins over the same text behind it.
    val roots = listOfNotNull(dialog()?.window?.decorView, activity?.window?.decorView)
    for (root in roots) search(root, part)?.let { return it }
    return null
}

private fun search(view: View, part: String): TextView? {
    // A view that is not shown hides its whole subtree. The walk is depth first, so the first
    // match in child order wins.
    if (!view.isShown) return null
    if (view is TextView && view.text.toString().contains(part, ignoreCase = true)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) search(view.getChildAt(i), part)?.let { return it }
    return null
}

/** Settles until [part] shows or [seconds] pass. */
fun AppDriver.waitFor(part: String, seconds: Int = 10): TextView? {
    // Two checks a second: 10 seconds gives 20 half-second settles, then one last look.
    for (i in 0 until seconds * 2) {
        findContaining(part)?.let { return it }
        settle(500)
    }
    return findContaining(part)
}

/** Taps the view showing [part] (or its clickable parent); a dialog or a tooltip over it takes the tap instead. */
fun AppDriver.tapContaining(part: String) {
    val shown: View = findContaining(part) ?: error("nothing shows: $part\n" + screen())
    // This fails when a tooltip is up or when a dialog is open and the match lies outside it. With
    // no dialog the right side is the view's own root, so that half passes.
    check(tooltip() == null && shown.rootView === (dialog()?.window?.decorView ?: shown.rootView)) { "$part is covered\n" + screen() }
    var view: View? = shown
    // Climbs parents to the first clickable one; null means no ancestor is clickable, and
    // checkNotNull fails.
    while (view != null && !view.isClickable) view = view.parent as? View
    checkNotNull(view) { "nothing clickable around: $part" }.performClick()
    settle()
}

/** The texts of every visible view with the id [idName], in screen order. */
fun AppDriver.allTexts(idName: String): List<String> {
    val id = app.resources.getIdentifier(idName, "id", app.packageName)
    val out = ArrayList<String>()
    fun walk(view: View) {
        if (!view.isShown) return
        if (view.id == id && view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    // Only the activity's tree is walked, not a dialog's; screen order here is depth-first child
    // order.
    activity?.window?.decorView?.let { walk(it) }
    return out
}

/**
 * Starts the app as a logged-in member: logs in as the login screen does, records the terms agreement as
 * InfoActivity's agree button does, launches the launcher activity and closes the promotion pop-up.
 */
fun startLoggedIn(email: String, password: String): AppDriver {
    // Unlike startSignedIn, this does not log out an earlier member first.
    assertNotNull(login(email, password).first)
    SharedPrefUtils.putBoolean("hasAgreedTNC_2_3", true)
    val driver = AppDriver()
    driver.launch()
    driver.settle(3000)
    // Up to 15 passes, each closing the pop-up or settling a second. Reaching MainActivity ends
    // the loop only after pass 3, which gives a late pop-up time to show. With MainActivity at
    // once, passes 0–3 settle and pass 4 breaks.
    for (i in 0 until 15) {
        when {
            driver.find("promotion_popup_close_button") != null -> driver.tap("promotion_popup_close_button")
            driver.activity is MainActivity && i > 3 -> break
            else -> driver.settle(1000)
        }
    }
    driver.closeTooltips()
    assertTrue(driver.screen(), driver.activity is MainActivity)
    return driver
}

// unlike waitFor above (part of a text view's text, in any case, 10 s): a view id, a whole text or hint (find)
// or a part of the screen's texts (case-sensitive), 15 s; it answers whether it showed
/** Settles until [text] is on screen or [seconds] pass. */
fun AppDriver.waitUntilShown(text: String, seconds: Int = 15): Boolean {
    // One check a second: 15 seconds gives 15 checks, then a final one.
    for (i in 0 until seconds) {
        if (find(text) != null || texts().contains(text)) return true
        settle(1000)
    }
    return find(text) != null || texts().contains(text)
}
