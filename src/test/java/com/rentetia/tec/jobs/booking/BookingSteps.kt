/*
 * Steps shared by the booking tests, all acting on live views of the current activity or dialog.
 * views flattens a view tree and xIn places a view across scrolled ancestors; the calendar, list
 * and timeline steps use them to find and move what a user would touch. Each step loops a bounded
 * number of times, settling the UI between moves, and fails with the screen dump when its target
 * never shows.
 */
package com.rentetia.tec.jobs.booking

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.jobs.findContaining
import com.rentetia.tec.jobs.waitFor
import org.junit.Assert.assertNotNull
import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.math.abs

/** Shared steps of the booking job tests (jobs 14, 16, 17, 18). */

/** The first day from [from] on which the seeded centres open (they close on Sundays). */
fun openDayFrom(from: LocalDate): LocalDate =
    generateSequence(from) { it.plusDays(1) }.first { it.dayOfWeek != DayOfWeek.SUNDAY }

/**
 * Pre-order walk: a parent comes before its children, so a first{} over the result picks the
 * outermost match.
 */
private fun views(root: View): List<View> {
    val out = ArrayList<View>()
    fun walk(v: View) {
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** Where [view] shows across [ancestor] (scrolled pages included). */
private fun xIn(view: View, ancestor: View): Int {
    // Each level adds its left minus the parent's scrollX. Worked: a day at left 40 on a page at
    // left 720 in a pager scrolled by 720 gives 40 + 0 = 40, inside the calendar. The same day on
    // the neighbour page at left 0 gives 40 - 720, outside. ancestor must be on the parent chain
    // or the cast fails past the root.
    var x = 0
    var v = view
    while (v !== ancestor) {
        val parent = v.parent as View
        x += v.left - parent.scrollX
        v = parent
    }
    return x
}

/**
 * In the open calendar dialog: taps the "next month" arrow until [day]'s month shows, then taps the day on
 * the month page that shows (the pager keeps its neighbour pages beside it, off the screen).
 */
fun AppDriver.pickDay(day: LocalDate) {
    val root = checkNotNull(dialog()) { "no calendar shows\n" + screen() }.window!!.decorView
    val calendar = views(root).filterIsInstance<MaterialCalendarView>().first()
    // Months compared as year*12 + month; the target side subtracts 1 to match the calendar's
    // zero-based month. The loop only moves forward.
    while (calendar.currentDate.year * 12 + calendar.currentDate.month < day.year * 12 + day.monthValue - 1) {
        views(calendar).first { it.contentDescription == "Go to next" }.performClick()
        settle(300)
    }
    // Neighbour pages hold TextViews with the same day numbers; the x range keeps only the one on
    // the page that shows.
    val dayView = views(calendar).filterIsInstance<TextView>()
        .first { it.isShown && it.text.toString() == day.dayOfMonth.toString() && xIn(it, calendar) in 0 until calendar.width }
    // Fails with the screen dump instead of a click on a disabled day that would do nothing.
    check(dayView.isEnabled) { "$day cannot be picked\n" + screen() }
    dayView.performClick()
    settle(300)
}

/** On the new booking screen: the date filter set to [day], and the time filter to 10:00 to 11:00 AM. */
fun AppDriver.filterDayTenToEleven(day: LocalDate) {
    tap("bookingDateFilter")
    pickDay(day)
    tap("Confirm")
    tap("bookingFilterTextView#2")
    dragTimeBlockTo("10:00 AM")
    tap("Confirm")
    assertNotNull(screen(), waitFor("10:00 AM - 11:00 AM"))
}

/**
 * Scrolls the screen's list (the resource list, which its filters head, or else the first list that
 * scrolls), as a thumb does, until a row showing [part] shows; the list may still be loading. Returns
 * that text.
 */
fun AppDriver.scrollListTo(part: String): String {
    repeat(40) {
        findContaining(part)?.let { return it.text.toString() }
        // Prefers the view with the rooms_list id; otherwise takes the first shown view that can
        // still scroll down.
        val list = find("rooms_list") ?: views(activity!!.window.decorView).firstOrNull { it.isShown && it.canScrollVertically(1) }
        if (list != null && list.canScrollVertically(1)) {
            touchMode(list)
            // Half the list's height per pass; AbsListView moves its rows with scrollListBy, other
            // views with scrollBy.
            if (list is AbsListView) list.scrollListBy(list.height / 2) else list.scrollBy(0, list.height / 2)
        }
        settle(300)
    }
    return findContaining(part)?.text?.toString() ?: error("no $part in the list\n" + screen())
}

private fun View.windowY(): Int = IntArray(2).also { getLocationInWindow(it) }[1]

/**
 * In the open time dialog (a day's timeline): drags the time block until its top rests on the line of
 * [label] (e.g. "10:00 AM"), as a user does: the timeline scrolled (as a thumb does) to bring the block to
 * the middle of what shows, then at most 60 dp a drag, so that the finger stays off the timeline's
 * auto-scrolling edges.
 */
fun AppDriver.dragTimeBlockTo(label: String) {
    val dp = app.resources.displayMetrics.density
    // Block position at the last scroll; if the block has not moved since, the timeline scrolls no
    // further and the loop drags instead.
    var scrolledFrom = Int.MIN_VALUE
    repeat(60) {
        val timeline = checkNotNull(find("scrollView")) { screen() }
        val block = checkNotNull(find("timeBlockDurationHandle")) { screen() }
        val line = checkNotNull(find(label)) { screen() }
        // Distance from the block's top to the centre of the label's line; within 10 dp counts as
        // reached.
        val delta = line.windowY() + line.height / 2 - block.windowY()
        if (abs(delta) <= 10 * dp) return
        // the part of the timeline the screen shows
        val shown = Rect().also { timeline.getGlobalVisibleRect(it) }
        val offCentre = block.windowY() + block.height / 2 - shown.centerY()
        // (unless the timeline scrolls no further)
        if (abs(offCentre) > 20 * dp && block.windowY() != scrolledFrom) {
            scrolledFrom = block.windowY()
            touchMode(timeline)
            timeline.scrollBy(0, offCentre)
            settle(300)
        } else {
            // Worked: at density 2, a delta of 300 px is clamped to 120 px and passed as 60 dp;
            // the next pass measures again.
            drag("timeBlockDurationHandle", delta.coerceIn((-60 * dp).toInt(), (60 * dp).toInt()) / dp)
        }
    }
    error("the time block does not reach $label\n" + screen())
}

/** In the open timeline: how far (px) the top of each grey "Unavailable" block lies below the line of [label]. */
fun AppDriver.unavailableTopsBelow(label: String): List<Int> {
    val line = checkNotNull(find(label)) { screen() }
    val lineY = line.windowY() + line.height / 2
    // Looks up Unavailable#1, #2 and so on until one is missing, and measures each block's parent;
    // a block above the line gives a negative value.
    return generateSequence(1) { it + 1 }.map { find("Unavailable#$it") }.takeWhile { it != null }
        .map { (it!!.parent as View).windowY() - lineY }.toList()
}
