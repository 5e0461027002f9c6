/*
 * Shows the day, month and time range of a booking passed in its arguments, with cancel and
 * confirm buttons that both dismiss the dialog. setArguments has to run before the view is built,
 * because onCreateView parses the booking's start and end strings with the API date format
 * returned by DateUtils and fills the labels from them. If either string fails to parse, the
 * dialog dismisses itself and returns the view unfilled. Confirm also tells the listener's
 * onEditBooking before dismissing. The 24-hour preference chooses how DateUtils formats the two
 * times.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import java.text.ParseException
import java.util.Calendar
import java.util.Date

class RescheduleBookingDialog : DialogFragment() {

	private var rescheduleBookingDialogListener: RescheduleBookingDialogListener? = null
	private var booking: Booking? = null

	fun setListener(rescheduleBookingDialogListener: RescheduleBookingDialogListener) {
		this.rescheduleBookingDialogListener = rescheduleBookingDialogListener
	}

	override fun setArguments(args: Bundle?) {
		super.setArguments(args)
		// The cast to non-null Booking requires a Booking parcelable under "booking".
		booking = args?.getParcelable<Parcelable>("booking") as Booking
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val layout = RelativeLayout(activity)
		layout.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

		val dialog = Dialog(activity!!)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(layout)

		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
		dialog.window!!.setLayout(WRAP_CONTENT, WRAP_CONTENT)

		return dialog
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.dialog_reschedule_booking, container, false)

		val typeface = Typeface.createFromAsset(activity?.assets, "fonts/Lato-Bold.ttf")

		val cancel = rootView.findViewById(R.id.dialog_reschedule_booking_cancel) as Button
		cancel.setOnClickListener {
			booking?.let {
				val meetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(it.roomId)
				if (context != null && meetingRoom != null) {
					val centre = TecDatabase.getInstance().getCentreByCentreCode(meetingRoom.newCentreCode)
					if (centre != null) {
						val eventId = booking?.startDate
					}
				}
			}

			dismiss()
		}
		cancel.typeface = typeface

		val confirm = rootView.findViewById(R.id.dialog_reschedule_booking_confirm) as Button
		confirm.setOnClickListener {
			// The listener runs before any other step. With no listener set, confirm only
			// dismisses.
			rescheduleBookingDialogListener?.onEditBooking()

			booking?.let {
				val meetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(it.roomId)
				if (context != null && meetingRoom != null) {
					val centre = TecDatabase.getInstance().getCentreByCentreCode(meetingRoom.newCentreCode)
					if (centre != null) {
						val eventId = booking?.startDate
					}
				}
			}

			dismiss()
		}
		confirm.typeface = typeface

		val apiFormatWithHours = DateUtils.getApiFormatWithHours(activity!!)
		var startDate: Date? = null
		var endDate: Date? = null
		// Both strings must parse. If the start parses and the end fails, the catch still
		// dismisses.
		try {
			startDate = apiFormatWithHours.parse(booking?.startDate)
			endDate = apiFormatWithHours.parse(booking?.endDate)
		} catch (e: ParseException) {
			e.printStackTrace()
			// Dismissing here still returns the inflated view, so the labels keep their layout
			// defaults.
			dismiss()
			return rootView
		}

		// The day and month shown come from the start date alone, in the device's default time
		// zone.
		val calendar = Calendar.getInstance()
		calendar.time = startDate

		// With no stored preference, false is passed and DateUtils formats the times in its
		// non-24-hour form.
		val is24 = SharedPrefUtils.getBoolean("is_24", false)
		val fromDate = DateUtils.getHourString(context!!, startDate, is24)
		val toDate = DateUtils.getHourString(context!!, endDate, is24)
		// The start time fills the format's first placeholder and the end time the second.
		val time = String.format(getString(R.string.upcoming_time_format), fromDate, toDate)

		(rootView.findViewById(R.id.dialog_reschedule_booking_time) as TextView).text = time
		(rootView.findViewById(R.id.dialog_reschedule_booking_day) as TextView).text =
			calendar.get(Calendar.DAY_OF_MONTH).toString()
		// Calendar.MONTH counts from zero, so a booking starting in March passes 2.
		val displayMonth = DateUtils.getShortMonthForInt(calendar.get(Calendar.MONTH), resources.configuration.locale)
		(rootView.findViewById(R.id.dialog_reschedule_booking_month) as TextView).text = displayMonth

		return rootView
	}

	/**
	 * Implemented by the screen that opens this dialog, so it can start editing when confirm is
	 * pressed.
	 */
	interface RescheduleBookingDialogListener {
		fun onEditBooking()
	}

	companion object {
		internal val CANCEL_BOOKING_CALL = 0
	}
}
