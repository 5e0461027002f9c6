/*
 * Shows a scrollable 24-hour timetable in which the user picks a booking start and length by
 * dragging a block, greys out unavailable periods, and tells a listener whether the pick clashes
 * with any of them. Construction builds 25 hour rows, and after the first layout pass it records
 * each hour line's vertical position in lineNumberToScreenPosition. Placing the block, drawing
 * overlays and snapping all convert between times and pixels through that list, so none of them
 * can run before it is full. Unavailable periods come from local rules in loadResourceSchedule
 * and, for meeting rooms and hot desks with a roomCode, from an Rx schedule request; that
 * request's callback races the layout pass, and isScheduleLoaded decides which of them draws. Two
 * touch listeners move or resize the block, snapping its top or bottom to an hour or half-hour
 * line through getClosestTimeBlock, and updatedTimeSelection then turns the position back into a
 * start string and checks it against the period list.
 */
package com.rentetia.tec.ui.customviews

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.UnavailabilityTimeSlot
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment.BookingTabSection
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TreeMap

/**
 * roomCode decides whether a schedule request is made, allowHalfHour sets the minimum length and
 * the rounding on release, and a null currentDate skips all period loading.
 */
class BookingTimeFilterDialogView constructor(context: Context, var bookingTabSection: BookingTabSection?, var roomCode: String?, var duration: Duration, val currentDate:Date?, val isEditBooking : Boolean, val allowHalfHour : Boolean, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Leaves the section and roomCode null, so only the local periods are loaded and the layout
     * pass draws them; half hours are allowed.
     */
    constructor(context: Context, duration: Duration, currentDate:Date?, isEditBooking: Boolean) : this(context, null,null, duration, currentDate, isEditBooking, true, null)
    constructor(context: Context, duration: Duration, currentDate:Date?, isEditBooking: Boolean, bookingTabSection: BookingTabSection) : this(context, bookingTabSection,null, duration, currentDate, isEditBooking, true, null)
    constructor(context: Context, duration: Duration, currentDate:Date?, isEditBooking: Boolean, bookingTabSection: BookingTabSection, allowHalfHour : Boolean) : this(context, bookingTabSection, null,duration, currentDate, isEditBooking, allowHalfHour, null)
    /**
     * resourceId becomes roomCode, which for MEETING_ROOM and HOT_DESK starts a schedule request
     * and makes slot drawing wait on isScheduleLoaded.
     */
    constructor(context: Context, duration: Duration, currentDate:Date?, isEditBooking: Boolean, resourceId : String, bookingTabSection: BookingTabSection) : this(context, bookingTabSection, resourceId, duration, currentDate, isEditBooking, true, null)

    /**
     * Minimum block length in 15-minute units: 2 (30 minutes) when half hours are allowed,
     * otherwise 4 (one hour); init multiplies it by originalTimeBlockHeight to get minBlockHeight.
     */
    private val MIN_15_BLOCKS_DURATION = if (allowHalfHour) 2 else 4
    /**
     * 96 quarter hours make 24 hours, the largest height setTimeBlockPosition lets the block take.
     */
    val MAX_TIME_BLOCKS = 96
    private val NONE = 0
    private val DRAG = 1

    /**
     * Rows 0 to 24; the extra row gives a line for the midnight that ends the day, which is why
     * only the first 24 rows get a half-hour line.
     */
    private val TOTAL_NUMBER_OF_HOUR_BLOCKS = 25
    /**
     * Minutes per unit of the duration count passed to initiallyDropTimeBlock, so 2 units label
     * the block as 60 minutes.
     */
    private val UNIT_DURATION = 30 //minutes

    /**
     * Tag by which enableNoneMode finds and removes the drag snapshot.
     */
    val SOUVENIR_VIEW_TAG = "CanvasView"

    private val NO_LABEL = "noLabel"
    private val FIFTEEN = ":15"
    private val THIRTY = ":30"
    private val FORTY_FIVE = ":45"

    val MINUTE_LABEL = "minuteLabel"

    val NOW_LAYOUT = "nowLabel"

    /**
     * NONE or DRAG; only DRAG lets the move listener shift the block, and it is set on press and
     * cleared on release.
     */
    private var mode = NONE

    /**
     * start holds the press point of the move handle and dragStart that of the resize handle;
     * neither changes while moving, so each move's distance is measured from the press, not from
     * the previous event.
     */
    private val start = PointF()
    private val dragStart = PointF()

    /**
     * Result of the latest snap: the key is the y position of an hour line or half-hour point, the
     * value NO_LABEL or THIRTY. Both release handlers read it, so initiallyDropTimeBlock or
     * getClosestTimeBlock must have set it first.
     */
    private lateinit var positionToLabelEntry: Map.Entry<Int, String>

    /**
     * Top limit for the block; the move listener resets it to the first hour line on each move.
     */
    private var upperLimitPosition: Int = 0

    /**
     * Receives the result of each clash check from updatedTimeSelection; true means the pick
     * overlaps no unavailable period.
     */
    interface BookingTimeFilterDialogViewListener {
        fun onTimeChanged(isTimeValid: Boolean)
    }

    /**
     * Periods as pairs of time strings whose hour and minute are read by splitting on ':'. Both
     * the overlays and the clash check read this list.
     */
    private var unavailableTimeSlotList = ArrayList<UnavailabilityTimeSlot>()

    private var bookingTimeFilterDialogViewListener: BookingTimeFilterDialogViewListener? = null

    var label: TextView? = null
    private var startTime = "0:00"
    /**
     * Length of the current pick; setDurationLabel keeps it in step with the label, and a rounded
     * release adds or removes 30.
     */
    private var durationInMinutes: Int = 60
    var timeBlockParent: RelativeLayout? = null
    var frame: FrameLayout? = null
    var timeBlockDurationHandle: LinearLayout? = null
    var timeBlock: LinearLayout? = null
    var dragHandle: LinearLayout? = null
    var scrollView: ScrollView? = null
    var rootLayout: LinearLayout? = null

    var headerLayout: LinearLayout? = null
    /**
     * Layout params of timeBlock, whose height is the duration; timeBlockParentParams belongs to
     * the container, whose topMargin is the start position. Both are the objects the views already
     * hold, so changing a field takes effect on the next layout.
     */
    private lateinit var params: RelativeLayout.LayoutParams
    private lateinit var timeBlockParentParams: FrameLayout.LayoutParams
    /**
     * Pixel height of 15 minutes, read from the inflated layout; every conversion between pixels
     * and minutes multiplies or divides by it.
     */
    internal var originalTimeBlockHeight: Int = 0
    private var minBlockHeight:Int = 0
    /**
     * The parent's height minus the block's height gives the extra room around the block, which
     * setTimeBlockHeight keeps.
     */
    private var originalTimeBlockParentHeight = 0
    /**
     * The block height from the last press or move of the duration handle; on release it is
     * compared with the snapped height to choose expand or collapse.
     */
    private var heightAtUp = 0


    /**
     * Vertical stack of the 25 hour rows; its tagged lines are measured once after layout.
     */
    private lateinit var backgroundTimeTable: LinearLayout

    private var timeLabelWidth = 0

    private var timeSlotMargin = 0
    /**
     * Hour index to the label text shown for that row, filled in init.
     */
    private var hourToLabel: HashMap<Int, String>? = null

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setListener(bookingTimeFilterDialogViewListener: BookingTimeFilterDialogViewListener) {
        this.bookingTimeFilterDialogViewListener = bookingTimeFilterDialogViewListener
    }

    private fun setRightMargin(value: Int) {
        params.rightMargin = value
    }

    private fun setLeftMargin(value: Int) {
        params.leftMargin = value
    }


    /**
     * Moves the whole block to a start position by changing its container's top margin.
     */
    private fun setTopMargin(value: Int) {
        timeBlockParentParams.topMargin = value
    }

    /**
     * Horizontal offset that lines the block and the drag snapshot up with the start of the grid
     * lines: label width plus line margin plus slot margin.
     */
    internal var leftMargin: Int = 0
    private var rightMargin: Int = 0

    /**
     * Drops the block with 2 units, a 60-minute duration.
     */
    fun initiallyDropTimeBlock(selectedHour: Int, selectedMinute: Int) {
        initiallyDropTimeBlock(selectedHour, selectedMinute, 2)
    }

    /**
     * Places the block at the given start and length and scrolls to its hour. Minutes 15 and 30 go
     * to the half-hour point and any other minute to the hour line, so 10:45 starts at 10:00. It
     * reads the line at selectedHour + 1, so all 25 lines must already be recorded and
     * selectedHour must be at most 23.
     */
    fun initiallyDropTimeBlock(selectedHour: Int, selectedMinute: Int, durationSession: Int) {

        val heightIn30Min = (lineNumberToScreenPosition[selectedHour + 1] - lineNumberToScreenPosition[selectedHour]) / 4
        // Despite its name this is the midpoint between the two hour lines, the half-hour
        // position; with lines at 1 and 121 it is 61.
        val heightIn15Min = lineNumberToScreenPosition[selectedHour] + (lineNumberToScreenPosition[selectedHour + 1] - lineNumberToScreenPosition[selectedHour]) / 2
        val heightIn45Min = lineNumberToScreenPosition[selectedHour] + (lineNumberToScreenPosition[selectedHour + 1] - lineNumberToScreenPosition[selectedHour]) * 3 / 4
        val heightIn00Min = lineNumberToScreenPosition[selectedHour]

        var position = heightIn00Min

        var treeMap = TreeMap<Int, String>()

        if (selectedMinute == 15 || selectedMinute == 30) {
            treeMap.put(heightIn15Min, THIRTY)
            position = heightIn15Min
        } else {
            treeMap.put(heightIn00Min, NO_LABEL)
            position = heightIn00Min
        }

        setTopMargin(position)
        // The scroll below assumes 25 equal rows, so hour 10 scrolls to ten twenty-fifths of the
        // content height.
        upperLimitPosition = position

        //NOTE: automatically scrub to the selected time
        scrollView!!.scrollTo(0, scrollView!!.getChildAt(0).height / TOTAL_NUMBER_OF_HOUR_BLOCKS * selectedHour)


        // A one-entry map, so the entry has the same form getClosestTimeBlock produces for the
        // release handlers.
        positionToLabelEntry = treeMap.firstEntry()

        showMinuteLabel()

        setDurationLabel(UNIT_DURATION * durationSession)

        // each session unit spans two 15-minute blocks
        setTimeBlockHeight(originalTimeBlockHeight * 2 * durationSession)
        // Clamps the block to the limits and the end of the day; with true, a minimum-length block
        // that still runs past the last line is dropped again at 00:00.
        setTimeBlockPosition(true)
    }

    /**
     * Draws one grey overlay for an unavailable period starting at the given hour and minute. Like
     * initiallyDropTimeBlock, it puts minutes 15 and 30 on the half-hour point and every other
     * minute on the hour line.
     */
    private fun addUnavailableTimeSlot(unavailableHour: Int, unavailableMinute: Int, unavailableDurationInMinute: Long) {

        Log.d(javaClass.name, "unavailableTimeSlot:duration Time: " + unavailableHour + " , " + unavailableMinute + ", " + unavailableDurationInMinute)

        val heightIn30Min: Int
        // Hour 24 has no next line, so its half-hour position is taken as three quarter-hour units
        // below the last line.
        if (unavailableHour < lineNumberToScreenPosition.size - 1) {
            heightIn30Min = lineNumberToScreenPosition[unavailableHour] + (lineNumberToScreenPosition[unavailableHour + 1] - lineNumberToScreenPosition[unavailableHour]) / 2
            Log.d(javaClass.name, "unavailableTimeSlot:duration Time: " + lineNumberToScreenPosition[unavailableHour] + " against " + (lineNumberToScreenPosition[unavailableHour + 1] - lineNumberToScreenPosition[unavailableHour]))
        } else {
            heightIn30Min = lineNumberToScreenPosition[unavailableHour] + originalTimeBlockHeight * 3
        }

        val heightIn00Min = lineNumberToScreenPosition[unavailableHour]

        var position = heightIn00Min

        var treeMap = TreeMap<Int, String>()

        if (unavailableMinute == 15 || unavailableMinute == 30) {
            treeMap.put(heightIn30Min, THIRTY)
            position = heightIn30Min
        } else {
            treeMap.put(heightIn00Min, NO_LABEL)
            position = heightIn00Min
        }


        Log.d(javaClass.name, "unavailableTimeSlot:duration upperLimitPosition: " + position + " , " + originalTimeBlockHeight)

        // Overlays are keyed by start hour and minute, so a slot replaces any earlier overlay with
        // the same start, and redrawing the same list never stacks duplicates.
        val existingNowLabel = frame!!.findViewWithTag<View>("NOW_LAYOUT_" + unavailableHour + "_" + unavailableMinute)
        frame!!.removeView(existingNowLabel)

        val unavailableLayout = RelativeLayout(context)
        unavailableLayout.tag = "NOW_LAYOUT_" + unavailableHour + "_" + unavailableMinute

        val title = TextView(context)
        title.text = resources.getString(R.string.booking_unavailable)


        val leftView = View(context)
        leftView.setBackgroundColor(resources.getColor(R.color.red))

        val layoutParamsForTitle = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParamsForTitle.gravity = Gravity.CENTER_VERTICAL
        layoutParamsForTitle.leftMargin = resources.getDimensionPixelSize(R.dimen.pad_5dp)


        title.layoutParams = layoutParamsForTitle

        title.setTextColor(Color.WHITE)

        val layoutParamsForLeftView = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.pad_1dp)
        )
        unavailableLayout.alpha = 0.8f
        leftView.layoutParams = layoutParamsForLeftView
        unavailableLayout.addView(title)
        // Four quarter-hour units per 60 minutes: 90 minutes with a 30-pixel unit gives 30 × 4 ×
        // 1.5 = 180 pixels, truncated to an Int below.
        val height = originalTimeBlockHeight * 4 * (unavailableDurationInMinute / 60.0)
        Log.d(javaClass.name, "unavailableTimeSlot:duration Time: height: " + (4 * (unavailableDurationInMinute / 60.0)))
        val parentParamsForLayout = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height.toInt()
        )
        unavailableLayout.layoutParams = parentParamsForLayout
        unavailableLayout.gravity = Gravity.CENTER_VERTICAL

        unavailableLayout.setBackgroundColor(resources.getColor(R.color.warm_grey))

        // Place the slot at its start position once it has been laid out
        unavailableLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                unavailableLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                parentParamsForLayout.topMargin = position
                unavailableLayout.layoutParams = parentParamsForLayout
            }
        })

        // Index 0 puts the overlay first among the frame's children, so it is drawn beneath the
        // frame's other children.
        frame!!.addView(unavailableLayout, 0)

    }

    /**
     * Sets the duration height and grows the parent by the same amount, keeping the fixed
     * difference taken from the inflated layout.
     */
    private fun setTimeBlockHeight(value: Int) {
        params.height = value
        timeBlockParentParams.height = params.height + (originalTimeBlockParentHeight - originalTimeBlockHeight)
    }

    /**
     * Clamps params.height to between minBlockHeight and 96 units, then trims it so top plus
     * height does not pass the last hour line, and applies it to timeBlock. Outside the
     * initial-drop case the start is not moved; only the height gives way.
     */
    private fun setTimeBlockPosition(initiallyDropping: Boolean) {

        val maxHeight = originalTimeBlockHeight * MAX_TIME_BLOCKS

        val startOfDay = lineNumberToScreenPosition[0] // 00:00
        val endOfDay = lineNumberToScreenPosition[lineNumberToScreenPosition.size - 1] // 23:00 It is overridden as 24:00 (0H)
        if (params.height <= minBlockHeight) {
            setTimeBlockHeight(minBlockHeight)
        } else if (params.height >= maxHeight) {
            setTimeBlockHeight(maxHeight)
        } else {
            setTimeBlockHeight(params.height)
        }

        // With a 30-pixel unit and the last line at 2880, a block at top 2760 with height 240 ends
        // at 3000, so it is cut to 120 pixels, one hour.
        if ((timeBlockParentParams.topMargin + params.height) >= endOfDay) {
            // Only a first drop of a minimum-length block is moved to 00:00 with the default 60
            // minutes; a 60-minute block at the first line ends well before the last one, so the
            // nested call does not come back here.
            if (params.height == minBlockHeight && initiallyDropping) {
                this.initiallyDropTimeBlock(0, 0)
            } else {
                setTimeBlockHeight(endOfDay - timeBlockParentParams.topMargin)
            }
        }

        // Reassigning the params makes the view lay out again with the changed height and margins.
        timeBlock!!.layoutParams = params
    }

    /**
     * Snaps a y position to the nearest hour line, half-hour point or next hour line and stores it
     * in positionToLabelEntry. A binary search over the sorted hour lines finds an exact hit;
     * otherwise it stops with endIndex on the last line of smaller y and startIndex on the next
     * one. With isBottom, the snapped bottom minus the block's top becomes the duration label in
     * 15-minute steps.
     */
    fun getClosestTimeBlock(position: Int, isBottom: Boolean) {
        var startIndex = 0
        val size = lineNumberToScreenPosition.size
        var endIndex = size - 1

        var treeMap = TreeMap<Int, String>()

        while (startIndex <= endIndex) {

            val middleIndex = (startIndex + endIndex) / 2
            if (lineNumberToScreenPosition.size <= 2) {
                break
            }

            if (position > lineNumberToScreenPosition[middleIndex]) {
                startIndex = middleIndex + 1
            } else if (position < lineNumberToScreenPosition[middleIndex]) {
                endIndex = middleIndex - 1
            } else {
                treeMap.put(position, NO_LABEL)
                positionToLabelEntry = treeMap.firstEntry()
                if (isBottom) {
                    setDurationLabel((positionToLabelEntry.key - timeBlockParentParams.topMargin) / originalTimeBlockHeight * 15)
                }

                return
            }


        }

        //The element has not found. start and end is decided by  binary search. (Note this logic assume that the item that we need to compare is always bigger one. .)

        val height = Math.abs(lineNumberToScreenPosition[startIndex] - lineNumberToScreenPosition[endIndex])

        // Candidates are the line above, the midpoint and the next line. With lines at 120 and
        // 240, position 170 is 50, 10 and 70 away, so it snaps to 180 with THIRTY; on a tie the
        // earlier candidate wins because the comparison is strict.
        val positions = intArrayOf(
                lineNumberToScreenPosition[endIndex],
                lineNumberToScreenPosition[endIndex] + (height) / 2,
                lineNumberToScreenPosition[endIndex] + (height))

        var snapToIndex = 0
        var range = Math.abs(positions[snapToIndex] - position)

        for (i in 1 until positions.size) {
            val bottomDiff = Math.abs(positions[i] - position)
            if (bottomDiff < range) {
                range = bottomDiff
                snapToIndex = i
            }
        }

        val indexPosition = positions[snapToIndex]
        when (snapToIndex) {
            1 -> {
                treeMap.put(indexPosition, THIRTY)
            }
            else -> {
                treeMap.put(indexPosition, NO_LABEL)
            }

        }

        positionToLabelEntry = treeMap.firstEntry()

        if (isBottom) {
            // The division truncates before the multiplication, so minutes come in whole quarter
            // hours: a snapped bottom 120 pixels below the top with a 30-pixel unit gives 4 × 15 =
            // 60.
            setDurationLabel((positionToLabelEntry.key - timeBlockParentParams.topMargin) / originalTimeBlockHeight * 15)
        }
    }


    /**
     * Shows minutes only below an hour, whole hours with no minutes, and both otherwise: 90 gives
     * the hour-and-minute format with 1 and 30, and 0 gives the minute-only format with 0. Storing
     * the value keeps the label and getDuration in agreement.
     */
    private fun setDurationLabel(totalMinutes: Int) {
        val hour = totalMinutes / 60
        val mins = totalMinutes % 60

        if (hour == 0) {
            label!!.text = resources.getString(R.string.time_format_minute_only, mins)
        } else {
            if (mins == 0) {
                label!!.text = resources.getString(R.string.time_format_hour_only, hour)
            } else {
                label!!.text = resources.getString(R.string.time_format, hour, mins)
            }
        }
        label!!.setTextColor(resources.getColor(R.color.white))

        durationInMinutes = totalMinutes
    }

    /* To detect collision, assign incrementing line numbers to each timeslot cell in the view,
    create a map with View tag (From line number) Last elements equals to the length of the column */
    private var lineNumberToScreenPosition: LinkedList<Int>
    /**
     * Set by the schedule callbacks; it tells the layout pass that a response has already arrived,
     * so the layout pass must draw the periods itself.
     */
    private var isScheduleLoaded = false

    /**
     * Builds the view tree and the background grid at once, then leaves all position work to the
     * first layout pass and starts loading periods. A schedule response may come before or after
     * that pass; each side checks the other's progress, so periods are drawn only after the hour
     * lines exist.
     */
    init {

        inflate(context, R.layout.dialog_time_selector, this)
        label = findViewById<View>(R.id.label) as TextView
        scrollView = findViewById<View>(R.id.scrollView) as ScrollView
        headerLayout = findViewById<View>(R.id.headerLayout) as LinearLayout


        frame = findViewById<View>(R.id.frame) as FrameLayout
        rootLayout = findViewById<View>(R.id.rootLayout) as LinearLayout
        timeBlockDurationHandle = findViewById(R.id.timeBlockDurationHandle)
        timeBlockParent = findViewById<View>(R.id.timeBlockParent) as RelativeLayout
        timeBlock = findViewById<View>(R.id.timeBlock) as LinearLayout
        dragHandle = findViewById<View>(R.id.dragHandle) as LinearLayout


        timeBlockDurationHandle!!.setOnTouchListener(getDragTimeBlockTouchListener())

        dragHandle!!.setOnTouchListener(getDragHandleTouchListener())

        // These casts require timeBlock's parent to be a RelativeLayout and timeBlockParent's
        // parent a FrameLayout in the inflated layout.
        params = timeBlock!!.layoutParams as RelativeLayout.LayoutParams
        timeBlockParentParams = timeBlockParent!!.layoutParams as FrameLayout.LayoutParams

        // The block's height in the layout file defines one quarter hour; every row, limit and
        // overlay height is a multiple of it.
        originalTimeBlockHeight = params.height
        minBlockHeight = originalTimeBlockHeight * MIN_15_BLOCKS_DURATION
        originalTimeBlockParentHeight = timeBlockParentParams.height

        heightAtUp = originalTimeBlockHeight

        backgroundTimeTable = LinearLayout(context)
        backgroundTimeTable.orientation = VERTICAL
        backgroundTimeTable.tag = "backgroundTimeTable"

        // Each row is one hour tall, so its lines are four quarter-hour units apart.
        val heightIn60Min = originalTimeBlockHeight * 4

        timeLabelWidth = resources.getDimensionPixelSize(R.dimen.pad_70dp)
        timeSlotMargin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        val marginForRightLine = resources.getDimensionPixelSize(R.dimen.pad_5dp)

        hourToLabel = HashMap()

        // Row i carries the label for hour i and a thin line tagged with the string of i; the
        // layout listener finds the lines by these tags.
        for (i in 0 until TOTAL_NUMBER_OF_HOUR_BLOCKS) {

            val timeSlotView = RelativeLayout(context)
            timeSlotView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightIn60Min)

            val textContainer = LinearLayout(context)

            val layoutParamsForContainer = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )

            layoutParamsForContainer.leftMargin = timeSlotMargin

            textContainer.layoutParams = layoutParamsForContainer

            val title = TextView(context)
            title.gravity = Gravity.RIGHT

            title.maxLines = 1
            title.setTextColor(resources.getColor(R.color.black))
            showTime(title, i, 0, DateFormat.is24HourFormat(context))
            title.layoutParams = LinearLayout.LayoutParams(
                    timeLabelWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )


            val rightView = View(context)

            val layoutParamsForRightView = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.pad_1dp)
            )

            layoutParamsForRightView.leftMargin = marginForRightLine

            rightView.layoutParams = layoutParamsForRightView
            rightView.tag = i.toString()
            rightView.setBackgroundColor(resources.getColor(R.color.warm_grey))
            hourToLabel?.put(i, title.text.toString())


            textContainer.gravity = Gravity.CENTER_VERTICAL

            textContainer.addView(title)
            textContainer.addView(rightView)



            val thirtyMinView = getTimeSlotThirtyView()

            timeSlotView.addView(textContainer)

            // The last row marks the closing midnight and gets no half-hour line.
            if (i < TOTAL_NUMBER_OF_HOUR_BLOCKS - 1) {
                timeSlotView.addView(thirtyMinView)
            }

            backgroundTimeTable.addView(timeSlotView)
        }

        // Lines up the block's left edge with the start of the grid lines, after the label and
        // both margins.
        leftMargin = timeLabelWidth + marginForRightLine + timeSlotMargin
        rightMargin = 0

        setLeftMargin(leftMargin)
        setRightMargin(rightMargin)

        // This local params, for the background table, shadows the field of the same name.
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        backgroundTimeTable.layoutParams = params
        frame!!.addView(backgroundTimeTable, 0)


        lineNumberToScreenPosition = LinkedList<Int>()
        // Screen positions are known only after layout, so this runs once, after the first pass.
        rootLayout!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //Make sure we removeGlobalOnLayoutListener
                rootLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)

                for (i in 0 until TOTAL_NUMBER_OF_HOUR_BLOCKS) {
                    /* Record the screen position of each hour line. This will be used to detect collision */
                    val timeSlotView = backgroundTimeTable.findViewWithTag<View>(i.toString())
                    var screenPositions = intArrayOf(0, 0)
                    timeSlotView.getLocationOnScreen(screenPositions)

                    val dm = DisplayMetrics()
                    (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
                    val rectangle = Rect()
                    val window = (context as Activity).window
                    window.decorView.getWindowVisibleDisplayFrame(rectangle)
                    val statusBarHeight = rectangle.top

                    // The offset removes the status bar, one hour row and the header height (then
                    // adds 1), and the stored value is used directly as a top margin for the block
                    // and the overlays.
                    val topOffset = statusBarHeight + originalTimeBlockHeight * 4

                    Log.d(javaClass.name, "moveToSelectedTime: topOffset: " + topOffset + " ,from " + dm.heightPixels + " , " + rootLayout!!.measuredHeight)
                    Log.d(javaClass.name, "moveToSelectedTime: topOffset: compare " + (headerLayout?.measuredHeight ?: 0) * 2)
                    lineNumberToScreenPosition.add(i, screenPositions[1] - topOffset - (headerLayout?.measuredHeight ?: 0) + 1)


                    // NOTE: Initialise the currently selected time slot
                    val defaultStartTime = DateUtils.getGenericDate(duration.start_date)
                    val selectedHour = defaultStartTime?.hours ?: 0
                    val selectedMinute = defaultStartTime?.minutes ?: 0
                    val selectedDuration = duration.duration

                    Log.d(javaClass.name, "moveToSelectedTime: " + i + " , selectedHour(): " + selectedHour)
                    Log.d(javaClass.name, "moveToSelectedTime: " + roomCode + " ")

                    if (i == TOTAL_NUMBER_OF_HOUR_BLOCKS - 1) {
                        /* Move to the selected position right after the View tree is layout */
                        initiallyDropTimeBlock(selectedHour, selectedMinute, selectedDuration)
                        // With a roomCode, the MEETING_ROOM and HOT_DESK fetches insert the slots
                        // from their callback instead, or here when their answer came first.
                        if (roomCode == null || isScheduleLoaded) {
                            insertUnavailableTimeSlot()
                        }
                    }
                }

            }
        })


        // Runs before any layout pass, so the local periods it adds are already in the list when
        // the layout listener reads it.
        loadResourceSchedule()

    }

    /**
     * Fills unavailableTimeSlotList for currentDate and, for meeting rooms and hot desks with a
     * roomCode, requests the server schedule. With no currentDate the list stays empty, so nothing
     * is drawn and every clash check passes.
     */
    private fun loadResourceSchedule() {

        if (currentDate == null) {
            return
        }
        val bookingDateString = DateUtils.getDateString(context, currentDate)

        val startTime = DateUtils.getGenericDate(duration.start_date) ?: Date()

        val calendar = Calendar.getInstance()
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var minute = calendar.get(Calendar.MINUTE)


        // NOTE: Following section is to assume the earliest booking time as current time for the same day booking
        if (minute > 30) {
            // Rounds now up to a half hour: 10:20 becomes 10:30, 10:30 stays 10:30 and 10:45
            // becomes 11:00.
            calendar.set(Calendar.HOUR_OF_DAY, hour + 1)
            calendar.set(Calendar.MINUTE, 0)
        } else {
            calendar.set(Calendar.MINUTE, 30)
        }
        calendar.set(Calendar.SECOND, 0)

        val nextAvailableTime = calendar.getTime()
        // closeTime holds this rounded time, the earliest start allowed today; the period strings
        // below append ':00' to it.
        val closeTime = DateUtils.parseTimeFormat(nextAvailableTime)

        unavailableTimeSlotList = ArrayList()


        /* Always add '00' to complement the first/last hour */
        unavailableTimeSlotList.add(UnavailabilityTimeSlot("23:30:00", "00:00:00"))

        // Only for today: everything from 00:00 to the rounded time is blocked, so past times
        // cannot be picked.
        if (currentDate?.year == Date().year) {
            if (currentDate?.month == Date().month) {
                if (currentDate?.date == Date().date) {
                    unavailableTimeSlotList.add(UnavailabilityTimeSlot("00:00:00", "$closeTime:00"))
                }
            }
        }

        when (bookingTabSection) {
            BookingTabSection.MEETING_ROOM -> {
                if (roomCode != null) {
                    // Slots are drawn from this callback once the response arrives, even with no
                    // entries; on a failure nothing is drawn here.
                    ApiController.getInstance().getMeetingRoomSchedule(roomCode!!, bookingDateString).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ meetingSchedule ->
                        isScheduleLoaded = true

                        if (meetingSchedule.unavailableTime != null && !meetingSchedule.unavailableTime!!.isEmpty()) {
                            unavailableTimeSlotList.addAll(meetingSchedule.unavailableTime!!)
                            // before the layout has measured the hour lines, it draws the slots
                            isScheduleLoaded = true
                            if (lineNumberToScreenPosition.size < TOTAL_NUMBER_OF_HOUR_BLOCKS) return@subscribe
                            for (unavailableTimeSlot in unavailableTimeSlotList) {
                                val unavailableHour = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[0])
                                val unavailableMinute = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[1])
                                val unavailableDuration = (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[0]) - unavailableHour) * 60 + (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[1]) - unavailableMinute)
                                addUnavailableTimeSlot(unavailableHour, unavailableMinute, unavailableDuration.toLong())
                            }
                            // Redraws every slot, including local ones with a midnight end, and
                            // the per-start tag replaces the overlays drawn just above.
                            insertUnavailableTimeSlot()
                        } else if (lineNumberToScreenPosition.size == TOTAL_NUMBER_OF_HOUR_BLOCKS) {
                            insertUnavailableTimeSlot()
                        }

                    }, { failure ->
                    })
                }
            }

            BookingTabSection.HOT_DESK -> {
                if (roomCode != null) {
                    // Same flow as the meeting room case; the request is gated by roomCode but
                    // sends only the date.
                    ApiController.getInstance().getHotDeskSchedule(0, bookingDateString).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ meetingSchedule ->
                        isScheduleLoaded = true

                        if (meetingSchedule.unavailableTime != null && !meetingSchedule.unavailableTime!!.isEmpty()) {
                            unavailableTimeSlotList.addAll(meetingSchedule.unavailableTime!!)
                            // before the layout has measured the hour lines, it draws the slots
                            isScheduleLoaded = true
                            if (lineNumberToScreenPosition.size < TOTAL_NUMBER_OF_HOUR_BLOCKS) return@subscribe
                            for (unavailableTimeSlot in unavailableTimeSlotList) {
                                val unavailableHour = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[0])
                                val unavailableMinute = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[1])
                                val unavailableDuration = (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[0]) - unavailableHour) * 60 + (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[1]) - unavailableMinute)

                                addUnavailableTimeSlot(unavailableHour, unavailableMinute, unavailableDuration.toLong())
                            }
                            insertUnavailableTimeSlot()
                        } else if (lineNumberToScreenPosition.size == TOTAL_NUMBER_OF_HOUR_BLOCKS) {
                            insertUnavailableTimeSlot()
                        }
                    }, { failure ->
                    })
                }
            }

            BookingTabSection.COWORKING_SPACE -> TODO()
            BookingTabSection.EVENT_SPACE -> TODO()
            BookingTabSection.FUNCTION_ROOM -> TODO()

            // Replaces the list built above, dropping the 23:30 period and today's past-time
            // period, with the time outside the centre's opening hours.
            BookingTabSection.DAY_OFFICE -> {

                // NOTE: Fetch Office hour
                unavailableTimeSlotList = ArrayList()

                val centreOperatingHourArrayList = BookingHeaderController.getInstance().centreOperatingHourHashMap

                val bookingDate = DateUtils.removeTime(currentDate)
                val response = centreOperatingHourArrayList.get(bookingDate)
                // Falls back to 09:00:00 to 19:00:00 when the map has no entry for the date.
                var availableTimeStart = response?.openTime ?: "09:00:00"
                val response1 = centreOperatingHourArrayList.get(bookingDate)
                var availableTimeEnd = response1?.closeTime ?: "19:00:00"

                //NOTE: Set next available time after current time
                if (currentDate?.year == Date().year && currentDate?.month == Date().month && currentDate?.date == Date().date) {
                    val nextAvailableTimeConverted = DateUtils.convertTimeToDate(availableTimeStart)
                    val isInputTimeBeforeOpenTime = nextAvailableTimeConverted.before(DateUtils.convertTimeToDate("$closeTime:00"))
                    availableTimeStart = if (isInputTimeBeforeOpenTime) closeTime + ":00" else availableTimeStart
                    unavailableTimeSlotList.add(UnavailabilityTimeSlot("00:00:00", availableTimeStart))
                } else {
                    unavailableTimeSlotList.add(UnavailabilityTimeSlot("00:00:00", availableTimeStart))
                }
                //Always add '00' to complement the first/last hour
                unavailableTimeSlotList.add(UnavailabilityTimeSlot(availableTimeEnd, "00:00:00"))
            }
            else -> {
            }
        }

    }

    /**
     * Draws every period in the list, then checks the pick again. An end whose hour is 0 counts as
     * hour 24: 23:30 to 00:00 gives (24 − 23) × 60 + (0 − 30) = 30 minutes, and 19:00 to 00:00
     * gives 300.
     */
    private fun insertUnavailableTimeSlot() {
        for (unavailableTimeSlot in unavailableTimeSlotList) {
            val unavailableHour = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[0])
            val unavailableMinute = Integer.parseInt(unavailableTimeSlot.startDate.split(":")[1])
            val isMidnight = Integer.parseInt(unavailableTimeSlot.endDate.split(":")[0]) == 0
            val endHour = if (isMidnight) 24 else Integer.parseInt(unavailableTimeSlot.endDate.split(":")[0])
            val unavailableDuration = (endHour - unavailableHour) * 60 + (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[1]) - unavailableMinute)

            addUnavailableTimeSlot(unavailableHour, unavailableMinute, unavailableDuration.toLong())
        }

        /* Update the bookingSlot time selection */
        updatedTimeSelection()
    }

    /**
     * Builds the half-hour line of a row: an empty label of the same width keeps it aligned with
     * the hour line, and centring it vertically in the one-hour row puts it at the half hour.
     */
    private fun getTimeSlotThirtyView(): View {
        val relativeLayout = LinearLayout(context)

        val marginForRightLine = resources.getDimensionPixelSize(R.dimen.pad_5dp)
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = timeSlotMargin
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        relativeLayout.layoutParams = layoutParams

        val textView = TextView(context)
        textView.gravity = Gravity.RIGHT

        val layoutParamsForTextView = LinearLayout.LayoutParams(
                timeLabelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = layoutParamsForTextView

        val rightView = View(context)

        val layoutParamsForRightView = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.pad_1dp)
        )
        /* Move view right aligned of timeText */
        layoutParamsForRightView.leftMargin = marginForRightLine
        layoutParamsForRightView.gravity = Gravity.BOTTOM

        rightView.layoutParams = layoutParamsForRightView
        rightView.setBackgroundColor(resources.getColor(R.color.warm_grey))

        relativeLayout.addView(textView)
        relativeLayout.addView(rightView)

        return relativeLayout
    }

    /**
     * Resize listener, attached in init to dragHandle. Each move changes the height by the
     * finger's distance from the press point, clamps it and snaps the bottom, scrolling when the
     * finger nears an edge in the drag direction; release animates to the snapped bottom.
     */
    private fun getDragHandleTouchListener(): OnTouchListener {
        return OnTouchListener { v, event ->
            //For making sure not to scroll up or down while this view is handled
            scrollView!!.requestDisallowInterceptTouchEvent(true)
            timeBlock!!.requestDisallowInterceptTouchEvent(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragStart.set(event.x, event.y)
                    getClosestToBottomOfTimeBlockAndShowMinuteLabel()
                    // Height at press; if the finger lifts without moving, this is what release
                    // compares with the snapped bottom.
                    heightAtUp = params.height
                }
                MotionEvent.ACTION_UP -> {
                    scrollView!!.requestDisallowInterceptTouchEvent(false)
                    timeBlock!!.requestDisallowInterceptTouchEvent(false)

                    // The release target is the snapped bottom set on press and during the moves.
                    positionToLabelEntry?.let {
                        // Snapped duration in pixels; comparing it with the last raw height
                        // chooses an expand or collapse animation toward it.
                        val height = it.key - timeBlockParentParams.topMargin

                        // Without half hours, a snapped odd half hour rounds half an hour up when
                        // growing and down when shrinking, minBlockHeight / 2 being 30 minutes
                        // here. With a 30-pixel unit, a 90-minute snap while growing animates to
                        // 240 pixels and 120 minutes; while shrinking it goes to 120 pixels and 60
                        // minutes.
                        if (!allowHalfHour) {
                            if (heightAtUp < height) {
                                if (durationInMinutes % 60 == 0) {
                                    expandTimeBlock(heightAtUp, height)
                                } else {
                                    expandTimeBlock(heightAtUp, height + minBlockHeight / 2)
                                    durationInMinutes += 30
                                }
                            } else {
                                if (durationInMinutes % 60 == 0) {
                                    collapseTimeBlock(height, heightAtUp)
                                } else {
                                    collapseTimeBlock(height - minBlockHeight / 2, heightAtUp)
                                    durationInMinutes -= 30
                                }
                            }
                        } else {
                            if (heightAtUp < height) {
                                expandTimeBlock(heightAtUp, height)
                            } else {
                                collapseTimeBlock(height, heightAtUp)
                            }
                        }

                        // The check uses durationInMinutes as already rounded above, while the
                        // animation is still running.
                        updatedTimeSelection()
                        setDurationLabel(durationInMinutes)
                    }


                }
                MotionEvent.ACTION_MOVE -> {
                    val movementDistance = (event.y - dragStart.y).toInt()
                    val draggingDistance = movementDistance > 0

                    val newHeight = params.height + movementDistance
                    params.height = newHeight


                    // Clamps the raw height before snapping, so the snap never sees a block
                    // shorter than the minimum or past the last line.
                    setTimeBlockPosition(false)

                    getClosestToBottomOfTimeBlockAndShowMinuteLabel()


                    // Keeps the raw, unsnapped height for the comparison on release.
                    heightAtUp = params.height

                    val dm = DisplayMetrics()
                    (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
                    val rectangle = Rect()
                    val window = (context as Activity).window
                    window.decorView.getWindowVisibleDisplayFrame(rectangle)
                    val statusBarHeight = rectangle.top

                    Log.d(javaClass.name, "smoothScrollBy: sum: " + event.rawY + "  > " + (statusBarHeight + event.y + (resources.getDimensionPixelSize(R.dimen.pad_10dp)) + (headerLayout?.measuredHeight ?: 0)))
                    Log.d(javaClass.name, "draggingDistance:rootLayout: " + rootLayout?.height)
                    Log.d(javaClass.name, "draggingDistance: " + movementDistance + " , " + event.y + " vs " + dragStart.y + " and " + newHeight)
                    // Scrolling happens when moving up with rawY within the status bar, the touch
                    // y, 10dp and 2.5 header heights of the top; when moving down past 80% of the
                    // screen height less an eighth of the block; or when moving down with the
                    // bottom at or past the last line. Otherwise the handler returns here. No
                    // movement counts as moving up.
                    if (!((event.rawY <= (statusBarHeight + event.y + (resources.getDimensionPixelSize(R.dimen.pad_10dp)) + (headerLayout?.measuredHeight ?: 0) * 2.5)) && draggingDistance == false) && !((event.rawY >= (dm.heightPixels * 0.8 - ((timeBlock!!.height / 8)))) && draggingDistance == true)) {
                        if ((timeBlockParentParams.topMargin + params.height) < lineNumberToScreenPosition.get(lineNumberToScreenPosition.size - 1) || draggingDistance == false) {
                            return@OnTouchListener true
                        }
                    }

                    // Auto-scroll while dragging near the screen edges or past the end of the day
                    scrollView!!.smoothScrollBy(0, movementDistance)

                }
                else -> {
                }
            }
            true
        }
    }


    private fun showMinuteLabel() {
    }


    /**
     * Move listener, attached in init to timeBlockDurationHandle. Press snapshots the block and
     * enters DRAG; each move shifts the top by the distance from the press, clamped between the
     * first and last hour lines; release sets the top to the last snapped position and checks the
     * pick again.
     */
    private fun getDragTimeBlockTouchListener(): OnTouchListener {
        return OnTouchListener { view: View, event: MotionEvent ->

            //For making sure not to scroll up or down while this view is handled
            scrollView!!.requestDisallowInterceptTouchEvent(true)
            val X = event.x
            val Y = event.y
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    run {
                        // Indexed assignment calls PointF.set(X, Y), recording the press point.
                        start[X] = Y
                        enableDragMode()
                    }

                }
                MotionEvent.ACTION_UP -> {
                    enableNoneMode(timeBlock!!)
                    scrollView!!.requestDisallowInterceptTouchEvent(false)
                    // The top snaps only here; during the move it follows the finger freely.
                    setTopMargin(positionToLabelEntry.key)

                    updatedTimeSelection()

                }
                MotionEvent.ACTION_MOVE -> {
                    if (mode == DRAG) {

                        /* Used for drag the time selection Block */
                        val movementDistance = (event.y - start.y).toInt()
                        val draggingDistance = movementDistance > 0

                        val startOfDay = lineNumberToScreenPosition[0] // 00:00
                        val endOfDay = (lineNumberToScreenPosition[lineNumberToScreenPosition.size - 1]) // 00:00
                        upperLimitPosition = startOfDay
                        var position = timeBlockParentParams.topMargin + movementDistance
                        if (position < upperLimitPosition) {
                            position = upperLimitPosition
                        }

                        // Keeps the bottom from passing the last line: with a 120-pixel block and
                        // the last line at 2880, the top stops at 2760.
                        if (position > endOfDay - params.height) {
                            position = endOfDay - params.height
                        }





                        val dm = DisplayMetrics()
                        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
                        val rectangle = Rect()
                        val window = (context as Activity).window
                        window.decorView.getWindowVisibleDisplayFrame(rectangle)
                        val statusBarHeight = rectangle.top


                        Log.d(javaClass.name, "smoothScrollBy: sum: " + event.rawY + "  > " + (statusBarHeight + event.y + (resources.getDimensionPixelSize(R.dimen.pad_10dp)) + (headerLayout?.measuredHeight ?: 0)))

                        if (!((event.rawY <= (statusBarHeight + event.y + (resources.getDimensionPixelSize(R.dimen.pad_10dp)) + (headerLayout?.measuredHeight
                                        ?: 0) * 2.5)) && draggingDistance == false) && !((event.rawY >= (dm.heightPixels * 0.8 - ((timeBlock!!.height / 8)))) && draggingDistance == true)) {
                            // Away from the edges, the list scrolls only when moving down with the
                            // bottom at or past the last line; near an edge in the drag direction
                            // it always scrolls.
                            if ((timeBlockParentParams.topMargin + params.height) >= lineNumberToScreenPosition.get(lineNumberToScreenPosition.size - 1) && draggingDistance == true) {
                                scrollView!!.smoothScrollBy(0, movementDistance)
                            }
                        } else {
                            // Auto-scroll while dragging near the screen edges
                            scrollView!!.smoothScrollBy(0, movementDistance)
                        }

                        setTopMargin(position)

                        // Snaps the container's current laid-out top rather than the margin just
                        // set, and leaves the duration label alone because isBottom is false.
                        getClosestTimeBlockAndShowMinuteLabel()

                        setTimeBlockPosition(false)
                    }
                }
                else -> {
                }
            }
            true
        }

    }


    private fun getClosestTimeBlockAndShowMinuteLabel() {
        getClosestTimeBlock(timeBlockParent!!.top, false)
        showMinuteLabel()
    }

    /**
     * Snaps the block's bottom, the container's top plus its height, and updates the duration
     * label.
     */
    private fun getClosestToBottomOfTimeBlockAndShowMinuteLabel() {
        getClosestTimeBlock(timeBlockParent!!.top + params.height, true)
        showMinuteLabel()
    }


    /**
     * Captures the block while it is grey and leaves that snapshot at the old position, then shows
     * the live block translucent in the primary colour, so the start and the moving block are both
     * visible.
     */
    private fun enableDragMode() {
        timeBlock!!.setBackgroundColor(resources.getColor(R.color.warm_grey))
        mode = DRAG

        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)

        // measuredWidth is used whenever timeBlock exists; the screen width minus margins is only
        // a fallback for a null view.
        val timeBlockWidth = timeBlock?.measuredWidth ?: (dm.widthPixels - leftMargin - rightMargin)
        captureUsingDrawingCache(timeBlock!!, timeBlockWidth, params.height)


        timeBlock?.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        timeBlock?.alpha = 0.5f
    }

    /**
     * Adds a copy of the view's drawing cache to the frame at index 1 as a fixed snapshot at the
     * block's current top. The bitmap is copied because the cache is destroyed at the end; with no
     * cache, nothing is added.
     */
    private fun captureUsingDrawingCache(targetView: View, width: Int, height: Int) {
        targetView.buildDrawingCache()
        val bm = targetView.drawingCache
        Log.d(this@BookingTimeFilterDialogView.javaClass.name, "captureUsingDrawingCache: " + bm)
        if (bm != null) run {
            val bitmap = bm.copy(Bitmap.Config.ARGB_8888, false)
            val dr = BitmapDrawable(resources, bitmap)

            /* Create Frame containing the layout of the original view _To ease to move position (translate over), when initiate dragging (which perform as Drag and Drop) */
            val canvasView = View(context)
            canvasView.tag = SOUVENIR_VIEW_TAG

            val parentLayoutParams = FrameLayout.LayoutParams(width, height)
            parentLayoutParams.topMargin = timeBlockParentParams.topMargin
            parentLayoutParams.leftMargin = leftMargin

            canvasView.layoutParams = parentLayoutParams
            canvasView.background = dr

            /* Place the original view on top of the flat background to make it to looks like the original view is moving over the background */

            frame!!.addView(canvasView, 1)

        }
        targetView.destroyDrawingCache()
    }


    /**
     * Restores the block's colour and opacity and removes the snapshot found by its tag; the cast
     * requires a LinearLayout.
     */
    private fun enableNoneMode(v: View) {
        (v as LinearLayout).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        timeBlock?.alpha = 0.9f
        mode = NONE

        val snapView = frame!!.findViewWithTag<View>(SOUVENIR_VIEW_TAG)
        frame!!.removeView(snapView)
    }

    /**
     * Animates the height from initialHeight to targetHeight and clamps it again on each frame, so
     * the animation stays within the limits. At density 2, a 60-pixel change is 30dp and lasts 300
     * ms.
     */
    fun expandTimeBlock(initialHeight: Int, targetHeight: Int) {
        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                setTimeBlockHeight(initialHeight + ((targetHeight - initialHeight) * interpolatedTime).toInt())
                setTimeBlockPosition(false)
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 10 ms per dp of height change
        anim.duration = (((targetHeight - initialHeight) / timeBlock!!.context.resources.displayMetrics.density).toInt() * 10).toLong()
        timeBlock!!.startAnimation(anim)
    }

    /**
     * Takes the target first and the start second, the reverse of expandTimeBlock; otherwise it
     * interpolates the same way, from the taller height to the shorter one.
     */
    fun collapseTimeBlock(targetHeight: Int, initialHeight: Int) {
        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                setTimeBlockHeight(initialHeight - ((initialHeight - targetHeight) * interpolatedTime).toInt())
                setTimeBlockPosition(false)
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 10 ms per dp of height change
        anim.duration = (((initialHeight - targetHeight) / timeBlock!!.context.resources.displayMetrics.density).toInt() * 10).toLong()
        timeBlock!!.startAnimation(anim)
    }

    // Util
    fun showTime(time: TextView, hour: Int, min: Int, is24h: Boolean) {
        val datetime = Calendar.getInstance()
        datetime[Calendar.HOUR_OF_DAY] = hour
        datetime[Calendar.MINUTE] = min

        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        val timeString = DateUtils.getHourString(context, datetime.time, is24)
        Log.d(javaClass.name, "timeString: " + timeString + " vs " + hour + " : " + min)
        time.text = timeString
    }

    /**
     * Returns now rounded up to the next quarter hour strictly after the current minute. The 0.1
     * forces a step even on an exact quarter: 15 gives ceil(15.1 / 15) × 15 = 30, 0 gives 15, and
     * 50 gives 60, which rolls to the next hour, so 23:50 becomes 00:00 on the next day. Seconds
     * are left unchanged.
     */
    fun getNextTimeMultipleOfFifteen(): Calendar {

        val c = Calendar.getInstance()
        var currentHour = c[Calendar.HOUR_OF_DAY]
        val currentMinute = c[Calendar.MINUTE]
        var minuteToAdd = Math.ceil((currentMinute.toFloat() + 0.1) / 15).toInt() * 15
        if (minuteToAdd == 60) {
            currentHour += 1
            minuteToAdd = 0
        }
        if (currentHour == 24) {
            currentHour = 0
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
        c[Calendar.HOUR_OF_DAY] = currentHour
        c[Calendar.MINUTE] = minuteToAdd

        return c
    }

    fun moveToSelectedTime() {
        Log.d(javaClass.name, "moveToSelectedTime: " + lineNumberToScreenPosition + " , getNextTimeMultipleOfFifteen(): " + getNextTimeMultipleOfFifteen())

    }

    /**
     * Turns the block's top margin back into an 'HH:mm' string by scanning the hour lines: an
     * exact match at index i gives i:00, otherwise the first line with a larger y gives the hour
     * before it at :30. With lines at 1, 121 and 241, top 181 gives '01:30'. If the top is past
     * every line, the previous result is returned, '0:00' before any match.
     */
    fun getStartTime(): String {

        Log.d(javaClass.name, "getStartTime: lineNumberToScreenPosition: " + timeBlockParentParams.topMargin + " / " + lineNumberToScreenPosition)
        for ((currentIndex, current) in lineNumberToScreenPosition.withIndex()) {

            if (current == timeBlockParentParams.topMargin) {
                Log.d(javaClass.name, "getStartTime: lineNumberToScreenPosition: CURRENT: " + currentIndex)
                this@BookingTimeFilterDialogView.startTime = if (currentIndex in 0..9) "0" + currentIndex + ":00" else currentIndex.toString() + ":00"
                break
            } else if (current > timeBlockParentParams.topMargin) {
                Log.d(javaClass.name, "getStartTime: lineNumberToScreenPosition: CURRENT: " + (currentIndex - 1) + ":30")
                val index = currentIndex - 1
                this@BookingTimeFilterDialogView.startTime = if (index in 0..9) "0" + index + ":30" else index.toString() + ":30"
                break;
            }
        }

        Log.d(javaClass.name, "getStartTime: positionToLabelEntry: " + positionToLabelEntry.key + " , " + positionToLabelEntry.value)
        return startTime;
    }

    /**
     * Minutes of the current pick, as last set by setDurationLabel or by a rounded release.
     */
    fun getDuration(): Int {
        return durationInMinutes
    }

    protected fun getBookingController(): BookingHeaderController {
        return if (isEditBooking) {
            EditBookingHeaderController.getInstance()
        } else {
            BookingHeaderController.getInstance()
        }
    }

    /**
     * Checks the pick against every unavailable period and reports the result to the listener; the
     * start comes from getStartTime and the end adds durationInMinutes. Comparisons are strict, so
     * touching periods are allowed: 11:00 to 12:00 passes against 12:00 to 13:00, while 11:30 to
     * 12:30 fails because it crosses the period's start.
     */
    private fun updatedTimeSelection() {

        val s = getStartTime();
        val c = Calendar.getInstance()
        c.time = DateUtils.parseTimeStringFormat(s)

        val startTimeValue = c.time

        c.add(Calendar.MINUTE, durationInMinutes)
        val endTimeValue = c.time

        //validate if the unavailable slots are overlapping with start time and end time
        var isTimeSelectionValid = true
        for (unavailableTimeSlot in unavailableTimeSlotList) {
            val startDate = DateUtils.parseTimeStringWithSecondFormat(unavailableTimeSlot.startDate)
            val endCalendar = Calendar.getInstance()
            endCalendar.time = DateUtils.parseTimeStringWithSecondFormat(unavailableTimeSlot.endDate)
            // An end hour of 0 means midnight, at the end of the day.
            if (Integer.parseInt(unavailableTimeSlot.endDate.split(":")[0]) == 0) {
                endCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            val endDate = endCalendar.time

            // Four clash cases: the same start or the same end, the pick inside the period, the
            // pick crossing the period's start, or the pick starting inside it; the first match
            // ends the loop.
            if (startTimeValue == startDate || endTimeValue == endDate) {
                isTimeSelectionValid = false
                break
            } else if (startTimeValue.after(startDate) && endTimeValue.before(endDate)) {
                isTimeSelectionValid = false
                break
            } else if (startTimeValue.before(startDate) && endTimeValue.after(startDate)) {
                isTimeSelectionValid = false
                break
            } else if (startTimeValue.after(startDate) && startTimeValue.before(endDate)) {
                isTimeSelectionValid = false
                break
            }
        }


        Log.d(javaClass.name, "isTimeSelectionValid: " + bookingTimeFilterDialogViewListener + " , " + isTimeSelectionValid)
        // Called on every check, including those after slot drawing, not only after the user moves
        // the block.
        bookingTimeFilterDialogViewListener?.let { it.onTimeChanged(isTimeSelectionValid) }

    }

}
