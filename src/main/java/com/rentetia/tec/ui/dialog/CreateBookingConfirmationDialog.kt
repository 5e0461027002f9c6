/*
 * Shows a non-cancelable confirmation for a booking whose id and special-request text arrive
 * through the fragment arguments. Once the views exist, the booking is fetched from the API on an
 * IO thread and shown on the main thread. Room and centre details come from the local database by
 * the booking's room code, and a missing room closes the dialog. The continue button passes the
 * room, centre and parsed times on to AddToCalendarDialog, and the calendar button opens the
 * system calendar editor. A failed fetch shows a GenericDialog whose ok callback dismisses this
 * one.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.Booking
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.text.ParseException
import java.util.Calendar
import java.util.Date

class CreateBookingConfirmationDialog : ReloadedDialogFragment(), GenericDialogListener {

    private lateinit var progressBar: ProgressBar
    private lateinit var titleTextView: TextView
    private lateinit var typeTextView: TextView
    private lateinit var addressTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var specialRequestTextView: TextView

    private lateinit var continueButton: Button
    private lateinit var addToCalendarButton: CustomButton
    private lateinit var sendInvitesButton: CustomButton

    /**
     * Set when the fetch succeeds, and read later by the continue click and isEditBooking.
     */
    private var booking: Booking? = null
    private var bookingId = 0
    private var hasInvites = false
    /**
     * Filled by parsing the booking's dates in updateBookingInfo and parsed again on continue, so
     * the display and both click listeners share the same times; they stay null if parsing fails.
     */
    private var start_date: Date? = null
    private var end_date: Date? = null
    private var specialRequest: String? = null

    /**
     * The arguments must be non-null here; a missing "bookingId" key gives 0 and a missing
     * "text_request" gives null, which is the Bundle default.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        bookingId = args!!.getInt("bookingId")
        specialRequest = args.getString("text_request")
    }

    /**
     * Both flags are false, so back presses and outside touches never close the dialog and only
     * explicit dismiss calls do; the white background and match-parent width override the default
     * dialog window styling.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = params
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The progress bar stays visible until updateBookingInfo hides it after a successful
        // fetch.
        val view = inflater.inflate(R.layout.dialog_create_booking_confirmation, container, false)

        progressBar = view.findViewById(R.id.dialog_create_booking_confirmation_progress)

        continueButton = view.findViewById(R.id.dialog_reschedule_booking_continue)
        titleTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_title)
        typeTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_type)
        addressTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_address)
        timeTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_time)
        dateTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_date)
        specialRequestTextView = view.findViewById(R.id.dialog_create_booking_confirmation_booking_special_request)
        addToCalendarButton = view.findViewById(R.id.dialog_reschedule_booking_add_to_calendar)
        sendInvitesButton = view.findViewById(R.id.dialog_reschedule_booking_send_invites)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch starts here rather than in onCreate because its success callback writes into
        // views that only exist after onCreateView.
        fetchBookingSummary()
    }

    private fun fetchBookingSummary() {
        val api = ApiController.getInstance()
        val observable = api.getBookingByBookingId(bookingId)
        // subscribeOn(io) runs the network call off the UI thread, and observeOn(mainThread) lets
        // both callbacks touch views and show dialogs.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { booking ->
                    updateBookingInfo(booking)
                },
                {
                    val title = resources.getString(R.string.error)
                    val message: String?
                    if (it is UnknownHostException)
                        message = resources.getString(R.string.connection_error)
                    else
                        message = resources.getString(R.string.api_error_500_message)

                    val args = Bundle()
                    args.putString("title", title)
                    args.putString("message", message)
                    val dialog = GenericDialog()
                    dialog.arguments = args
                    // With this dialog as callback, pressing ok in the error dialog also dismisses
                    // the confirmation.
                    dialog.setCallback(this)
                    val fm = activity?.supportFragmentManager
                    dialog.show(fm!!, this::class.java.name)
                }
        )
    }

    /**
     * Hides the progress bar, stores the booking, resolves room and centre locally, fills the
     * views and wires both buttons; the continue button is made visible only at the end.
     */
    private fun updateBookingInfo(booking: Booking) {
        progressBar.visibility = View.GONE
        this.booking = booking

        // Closes the dialog if the room code is not in the local database; the centre lookup may return null,
        // and then centre name and address are passed as null.
        val room = TecDatabase.getInstance().getMeetingRoomByRoomCode(booking.roomId) ?: run {
            dismiss()
            return
        }
        // The centre lookup may be null, so every centre field below is read with safe calls.
        val centre = TecDatabase.getInstance().getCentreByCentreCode(room.centreCode)

        continueButton.setOnClickListener {
            val format = DateUtils.getApiFormatWithHours(context!!)
            try {
                // The dates are parsed again from the stored booking at click time; any exception
                // is only logged, and the fields keep their earlier values.
                start_date = format.parse(this.booking!!.startDate)
                end_date = format.parse(this.booking!!.endDate)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val args = Bundle()

            args.putParcelable("resource", room)
            // This is true only when a booking is set and its isEditable flag is false.
            args.putBoolean("is_edit_booking", isEditBooking())
            args.putSerializable("centre_name", centre?.name)
            args.putSerializable("location_name", centre?.address?.formattedFullAddress)
            args.putSerializable("display_name", room.name)
            // The times travel as epoch milliseconds (Date.time) so the next dialog can rebuild
            // them.
            args.putSerializable("start_date", start_date!!.time)
            args.putSerializable("end_date", end_date!!.time)

            Log.d(this::class.java.name, "AddToCalendarDialog ${args}")

            val dialog = AddToCalendarDialog()
            dialog.arguments = args
            dialog.show(fragmentTransaction, "add_to_calendar_dialog")
            // The calendar dialog is shown first through the transaction, and then this one
            // closes.
            dismiss()
        }
        // Without an attached context, both labels fall back to empty strings.
        val type = if(context != null) AssetUtils.getResourcesMeetingTypeName(context!!) else ""
        val name = if(context != null)AssetUtils.getMeetingRoomBaseName(context!!, room) else ""

        typeTextView.text = type
        titleTextView.text = name
        addressTextView.text = centre?.address?.formattedFullAddress
        // The address text is filled but then hidden.
        addressTextView.visibility = View.GONE

        if(context != null) {
            val format = DateUtils.getApiFormatWithHours(context!!)
            val generalFormat = DateUtils.getGeneralLongFormat(context!!)
            try {
                start_date = format.parse(booking.startDate)
                end_date = format.parse(booking.endDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val cal = Calendar.getInstance()
            start_date?.let { cal.time = it }

            // The "is_24" preference defaults to false, which gives 12-hour hour strings.
            val is24 = SharedPrefUtils.getBoolean("is_24", false)
            val timeString = resources.getString(R.string.upcoming_time_format)
            // The resource format receives the start hour string first and the end hour string
            // second, both formatted with the same 24-hour setting.
            val startDateTimeString = String.format(timeString, DateUtils.getHourString(context!!, start_date, is24), DateUtils.getHourString(context!!, end_date, is24))
            timeTextView.text = startDateTimeString
            // If the start date did not parse, the date line is left empty instead of formatted.
            dateTextView.text = start_date?.let { generalFormat.format(it) } ?: ""
        }

        specialRequestTextView.text = specialRequest
        specialRequestTextView.movementMethod = ScrollingMovementMethod()

        addToCalendarButton.setOnClickListener {
            // The dialog closes before the calendar app opens, so returning from the calendar does
            // not bring it back.
            dismiss()

            val intent = Intent(Intent.ACTION_EDIT)
            // ACTION_EDIT on the calendar event item type, with beginTime, endTime and allDay
            // extras in epoch milliseconds, opens the system event editor prefilled with the
            // booking's start, end and a "Meeting: room" title.
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra("beginTime", start_date!!.time)
            intent.putExtra("allDay", false)
            intent.putExtra("endTime", end_date!!.time)
            intent.putExtra("title", resources.getString(R.string.meeting) + ": " + room.name)
            startActivity(intent)
        }

        continueButton.visibility = View.VISIBLE
    }

    private fun isEditBooking(): Boolean {
        return booking != null && !booking!!.isEditable
    }

    override fun ok() {
        // This is called from the error GenericDialog and closes the confirmation as well.
        dismiss()
    }

    /**
     * Cancel from the error dialog leaves this dialog open.
     */
    override fun cancel() {}

    companion object {
        private const val MEETING_ROOM_TYPE = 1
        private const val HOT_DESK_TYPE = 4
        private const val ACCESS_TYPE = 999
    }

}
