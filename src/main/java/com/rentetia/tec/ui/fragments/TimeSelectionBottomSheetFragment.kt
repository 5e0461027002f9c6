/*
 * Shows a bottom sheet with two wheel pickers for choosing a booking's start and end time slots,
 * and reports the choice to a listener. onViewCreated reads the arguments first. onResume then
 * loads 24-hour or AM/PM labels, following the is_24 preference, and initTimePicker positions the
 * start wheel and fills the end wheel with the slots after it. Moving the start wheel rebuilds the
 * end wheel the same way, and Confirm passes labels and positions to the listener, then dismisses.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeSelectionBottomSheetFragment : BottomSheetDialogFragment() {
    val BOOKING_START_TIME = "BOOKING_START_TIME"
    val BOOKING_END_TIME = "BOOKING_END_TIME"
    val BOOKING_IS_EDIT_BOOKING = "BOOKING_IS_EDIT_BOOKING"

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private var listener: TimeSelectionBottomSheetFragmentListener? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private lateinit var wpStartTime: WheelPicker
    private lateinit var wpEndTime: WheelPicker
    private var isEditBooking = false

    /**
     * Holds all slot labels in the displayed format. It stays empty until onResume, so the start
     * wheel's listener does nothing before then.
     */
    private var time = arrayOf<String>()
    /**
     * Both wheels update this value, but Confirm resets it to "1hr" just before calling the
     * listener, so that is the duration passed.
     */
    private var mSelectwpDurations = "1hr"

    interface TimeSelectionBottomSheetFragmentListener {
        fun onTimeUpdated(
            startTime: String,
            endTime: String,
            startTimePos: Int,
            endTimePos: Int,
            selectedDuration: String
        )
    }

    companion object {
        fun getInstance() = TimeSelectionBottomSheetFragment()
    }

    /**
     * Declared on an instance because the argument keys are instance properties, so it is called
     * on a fragment such as one from getInstance(). It returns a different, new fragment.
     */
    fun newInstance(
        startTime: String,
        endTime: String,
        isEditBooking: Boolean
    ): TimeSelectionBottomSheetFragment {
        val timeSelectionBottomSheetFragment = TimeSelectionBottomSheetFragment()
        val args = Bundle()
        args.putString(BOOKING_START_TIME, startTime)
        args.putString(BOOKING_END_TIME, endTime)
        args.putBoolean(BOOKING_IS_EDIT_BOOKING, isEditBooking)
        timeSelectionBottomSheetFragment.arguments = args
        return timeSelectionBottomSheetFragment
    }

    fun setTimeSelectionBottomSheetFragmentListener(listener: TimeSelectionBottomSheetFragmentListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.custom_bottom_sheet_time_selector, container, false)

        wpStartTime = view.findViewById(R.id.wpHours)

        wpEndTime = view.findViewById(R.id.wpEndTime)


        val timeAmPmData = resources.getStringArray(R.array.hours_ampm_options).toList()

        wpStartTime.setOnItemSelectedListener { picker, data, position ->
            val timeEndData = mutableListOf<String>()
            // The end wheel lists only slots strictly after the chosen start. With the start at
            // index 3, it holds time[4] onward and preselects index 1, which is time[5].
            if (position < time.size) {
                for (i in (position + 1) until time.size)
                    timeEndData.add(time[i])

                wpEndTime.setData(timeEndData)
                wpEndTime.setSelectedItemPosition(1)
                mSelectwpDurations = timeAmPmData[1]
            }
        }

        wpEndTime.setOnItemSelectedListener { picker, data, position ->
            mSelectwpDurations = timeAmPmData[1]
            if (position >= 0) {
                // Uses the AM/PM array whatever the is_24 setting. It indexes that array with the
                // end wheel's own position, not offset by the start.
                mSelectwpDurations = timeAmPmData[position]
                Log.d(javaClass.name, "mSelectwpDurations  = $mSelectwpDurations")
            }
        }

        tvCancel = view.findViewById(R.id.tvBottomSheetCancel)
        tvCancel.setOnClickListener {
            hideBottomSheet()
        }

        tvConfirm = view.findViewById(R.id.tvBottomSheetConfirm)
        tvConfirm.setOnClickListener {

            // Both positions must be non-negative. The listener is called only when the end
            // position lies inside the end list, but the sheet closes either way.
            if (-1 < wpStartTime.currentItemPosition) {
                if (-1 < wpEndTime.currentItemPosition) {

                    val startTime = wpStartTime.data[wpStartTime.currentItemPosition] as String
                    if (wpEndTime.data.size > wpEndTime.currentItemPosition) {
                        val endTime = wpEndTime.data[wpEndTime.currentItemPosition] as String
                        mSelectwpDurations = "1hr"
                        // The end position is sent plus one, which equals the end slot's distance
                        // from the start. A start at 3 and end-wheel position 1 pick time[5],
                        // reported as 2.
                        listener?.onTimeUpdated(
                            startTime,
                            endTime,
                            wpStartTime.currentItemPosition,
                            wpEndTime.currentItemPosition + 1,
                            mSelectwpDurations
                        )
                    }
                    hideBottomSheet()
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before onResume, so initTimePicker sees the start and end arguments.
        arguments?.let {
            startTime = it.getString(BOOKING_START_TIME)
            endTime = it.getString(BOOKING_END_TIME)
            isEditBooking = it.getBoolean(BOOKING_IS_EDIT_BOOKING)
        }
    }

    private fun hideBottomSheet() {
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        val timeData = if (SharedPrefUtils.getBoolean("is_24", false))
            resources.getStringArray(R.array.hours_24hs_options).toList()
        else
            resources.getStringArray(R.array.hours_ampm_options).toList()

        time = if (SharedPrefUtils.getBoolean("is_24", false))
            resources.getStringArray(R.array.hours_24hs_options)
        else
            resources.getStringArray(R.array.hours_ampm_options)

        initTimePicker(timeData)
    }

    private fun initTimePicker(timeData: List<String>) {
        var currentPosition = 0
        // The start wheel is positioned only when both arguments are present. A parse failure
        // leaves date null, so no label matches and the start stays at 0.
        if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
            val format = DateUtils.getApiFormatWithHours(activity!!)
            val sdf = SimpleDateFormat("H:mm", Locale.getDefault())
            var date: Date? = null
            try {
                date = format.parse(startTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val formattedTime = date?.let { sdf.format(it) }
            // The start is matched against the 24-hour labels in H:mm form, and the found index is
            // used on whichever list is displayed. With repeated labels, the last match wins.
            resources.getStringArray(R.array.hours_24hs_options).toList().onEachIndexed { index
                                                                                          , s ->
                if (formattedTime == s)
                    currentPosition = index
            }
        }
        wpStartTime.setSelectedItemPosition(currentPosition)

        // Drops the last label, so any start leaves at least one later end slot.
        wpStartTime.setData(timeData.subList(0, timeData.size - 1))

        val timeEndData = mutableListOf<String>()
        if (currentPosition < time.size) {
            for (i in (currentPosition + 1) until time.size)
                timeEndData.add(time[i])

            wpEndTime.setData(timeEndData)
            // Preselects the end that lies currentMeetingLength.duration slots after the start. A
            // duration of 2 picks position 1, which is time[start + 2].
            wpEndTime.setSelectedItemPosition(getBookingController().currentMeetingLength.duration - 1)
            mSelectwpDurations = timeData[1]
        }
    }

    /**
     * The isEditBooking argument chooses which controller supplies the meeting length.
     */
    private fun getBookingController(): BookingHeaderController {
        return if (isEditBooking) EditBookingHeaderController.getInstance() else BookingHeaderController.getInstance()
    }
}
