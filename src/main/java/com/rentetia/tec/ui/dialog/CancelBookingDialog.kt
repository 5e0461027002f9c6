/*
 * Shows a confirmation dialog for cancelling a booking passed in as a parcelable under "booking",
 * and sends the deletion through ApiController when the user confirms. setArguments reads the
 * booking and looks up its meeting room in TecDatabase by room code, so both fields are set before
 * onCreateView fills in the room title, time range, day and short month from them. Confirming
 * shows a progress indicator keyed "cancel_booking" on the hosting MainActivity, and both
 * callbacks hide it again. On success the dialog dismisses and notifies reservationEventListener;
 * on failure it opens a GenericDialog with the error. The host activity must be a MainActivity,
 * since every callback casts to it.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import java.text.ParseException
import java.util.Calendar
import java.util.Date

class CancelBookingDialog : DialogFragment() {
    private var booking: Booking? = null
    private var meetingRoom: MeetingRoom? = null

    var reservationEventListener: ReservationEventListener? = null

    /**
     * Overridden so booking and meetingRoom are resolved as soon as arguments are set, before any
     * view is built; with no booking, meetingRoom stays null and the title and type views are left
     * untouched.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        booking = args?.getParcelable("booking")

        if (booking != null) {
            meetingRoom = TecDatabase.instance.getMeetingRoomByRoomCode(booking!!.roomId)
        }
    }

    /**
     * Builds a bare dialog with no title bar, a white background and a wrap-content window;
     * DialogFragment later sets the view returned by onCreateView as its content, replacing the
     * empty RelativeLayout.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_cancel_booking, container, false)

        // Loaded once and applied to both buttons.
        val font = Typeface.createFromAsset(
            activity?.assets,
            "fonts/Lato-Bold.ttf"
        )

        val cancelButton = v.findViewById<Button>(R.id.dialog_cancel_booking_cancel)
        cancelButton.setOnClickListener {
            if (meetingRoom != null) {
                AssetUtils.getMeetingRoomBaseName(context!!, meetingRoom!!)

                val tecDatabase = TecDatabase.instance

                val centre = tecDatabase.getCentreByCentreCode(meetingRoom!!.centreCode)

                if (centre != null) {
                    centre.address?.city

                    booking?.let {
                        val startDate = it.startDate
                    }
                }
            }

            // Reached whether or not a meeting room or centre was found, so this button always
            // closes the dialog.
            dismiss()
        }
        cancelButton.typeface = font

        val confirmButton = v.findViewById<Button>(R.id.dialog_cancel_booking_confirm)
        confirmButton.setOnClickListener { cancelBooking() }
        confirmButton.typeface = font

        val titleView = v.findViewById<TextView>(R.id.dialog_cancel_booking_title)
        val meetingRoomType = v.findViewById<TextView>(R.id.dialog_cancel_booking_type)

        val floorAbString = getString(R.string.floor_ab)
        val roomPrefix = getString(R.string.room_pre)

        val floor = meetingRoom?.floor

        if (meetingRoom != null) {
            meetingRoomType.text = getString(R.string.booking_meeting_room)

            // For example, floor 3 and room name "A" give "3" followed by floor_ab, a comma,
            // room_pre, a space and "A".
            titleView.text = "$floor$floorAbString, $roomPrefix ${meetingRoom!!.roomName}"
        }

        // Dates are parsed with the API format that includes hours; if the start date fails, the
        // end date is never parsed either, and both stay null.
        val dateFormat = DateUtils.getApiFormatWithHours(activity!!)

        var bookingStartDate: Date? = null
        var bookingEndDate: Date? = null

        try {
            bookingStartDate = dateFormat.parse(booking!!.startDate)
            bookingEndDate = dateFormat.parse(booking!!.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()

        // With no parsed start date the calendar keeps the current time, so the day and month
        // views then show today.
        bookingStartDate?.let { calendar.time = it }

        // 24-hour display preference, false when the key is absent.
        val is24Hours = SharedPrefUtils.getBoolean("is_24", false)

        val timeBooking =
            String.format(
                resources.getString(R.string.upcoming_time_format),
                DateUtils.getHourString(context!!, bookingStartDate, is24Hours),
                DateUtils.getHourString(context!!, bookingEndDate, is24Hours)
            )

        val timeView = v.findViewById<TextView>(R.id.dialog_cancel_booking_time)
        timeView.text = timeBooking

        val day = calendar.get(Calendar.DATE).toString()

        val dayView = v.findViewById<TextView>(R.id.dialog_cancel_booking_day)
        dayView.text = day

        // Calendar.MONTH is zero-based (January is 0) and is passed to getShortMonthForInt
        // unchanged.
        val month = calendar.get(Calendar.MONTH)

        val monthView = v.findViewById<TextView>(R.id.dialog_cancel_booking_month)
        val locale = resources.configuration.locale
        monthView.text = DateUtils.getShortMonthForInt(month, locale)

        return v
    }

    private fun cancelBooking() {
        // Without a booking or its id nothing is sent, no progress is shown and the dialog stays
        // open.
        if (booking?.bookingId == null) {
            return
        }

        (activity as MainActivity).showProgress(getString(R.string.progress_loading), "cancel_booking")
        ApiController.getInstance()
                .deleteBooking(booking!!.bookingId!!, object : ApiCallback<String> {
                    override fun success(response: String?) {
                        (activity as MainActivity).hideProgress("cancel_booking")

                        dismiss()

                        // Runs only after a successful delete, once the dialog is dismissed;
                        // skipped when no listener is set.
                        reservationEventListener?.onReservationListUpdate()
                    }

                    override fun failure(apiError: ApiError?) {
                        (activity as MainActivity).hideProgress("cancel_booking")

                        val args = Bundle()
                        args.putString("title", getString(R.string.error))
                        // Falls back to an empty message when apiError is null.
                        args.putString("message", apiError?.getErrorMessage(activity as Context) ?: "")

                        val genericDialog = GenericDialog()
                        genericDialog.arguments = args
                        // Inside the anonymous callback, javaClass is the callback object's class,
                        // so its name becomes the fragment tag.
                        genericDialog.show(
                            activity!!.supportFragmentManager,
                            javaClass.name
                        )
                    }
                })
    }

    /**
     * Implemented by the owner so it can reload its reservations after a successful cancellation.
     */
    interface ReservationEventListener {
        fun onReservationListUpdate()
    }

    companion object {
        private const val MEETING_ROOM_TYPE = 1
        private const val HOT_DESK_TYPE = 4
        private const val ACCESS_TYPE = 999
    }

}
