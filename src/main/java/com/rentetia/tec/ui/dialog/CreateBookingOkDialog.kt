/*
 * Shows a full-screen dialog in which the user can add a request text and confirm a booking. The
 * resource, booking, centre name and edit flag arrive through setArguments. onCreateDialog builds
 * a white window with no title, and onCreateView fills it with the inflated layout. Pressing the
 * confirm button sends the booking update through ApiController, using start and end dates from
 * the header controller chosen by the edit flag, and then closes this dialog. When the request
 * ends, whether it succeeds or fails, the progress dialog is dismissed and a
 * CreateBookingConfirmationDialog is shown with the request text.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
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
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.interfaces.GenericDialogListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateBookingOkDialog : ReloadedDialogFragment(), GenericDialogListener {

    /**
     * Decides which header controller bookingController returns, and so where the booking dates
     * come from.
     */
    private var isEditBooking: Boolean = false
    private var resourceId: Int = 0
    private var bookingId: Int = 0
    private var progress: GenericProgressDialog? = null
    private var centreName: String? = null
    private var scrollView: ScrollView? = null
    private var requestText: EditText? = null

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // args must be non-null or this throws. Keys missing from the bundle read as 0, null or
        // false, so a bundle without isEditBooking uses the plain BookingHeaderController.
        resourceId = args!!.getInt("resourceId")
        bookingId = args.getInt("bookingId")
        centreName = args.getString("centre_name")
        isEditBooking = args.getBoolean("isEditBooking")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val linearLayout = RelativeLayout(activity)
        linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //make a dialog
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(linearLayout)
        // These window calls rely on the dialog window existing. The full-size layout and white
        // background make the dialog cover the screen, and the soft keyboard starts hidden.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment installs this returned view as the dialog content, in place of the empty
        // RelativeLayout from onCreateDialog.
        val view = inflater.inflate(R.layout.dialog_create_booking_ok, container, false)

        val centreNameLabel = view.findViewById<TextView>(R.id.create_booking_ok_centre_name)
        centreNameLabel.text = centreName

        val centreSubtitle = view.findViewById<TextView>(R.id.create_booking_ok_subtitle)

        val btnOk = view.findViewById<Button>(R.id.dialog_create_booking_ok_confirm)

        val latoBold = Typeface.createFromAsset(activity!!.assets, "fonts/Lato-Bold.ttf")

        btnOk.setOnClickListener {
            upgradeUpsells()
        }

        btnOk.typeface = latoBold

        view.isFocusable = true
        view.isFocusableInTouchMode = true

        // Focus goes to the button so the request field is not focused when the dialog opens,
        // which keeps the keyboard hidden as the window mode asks.
        btnOk.requestFocus()
        scrollView = view.findViewById(R.id.ok_dialog_scroll_view)
        requestText = view.findViewById(R.id.dialog_create_booking_ok_text_request)
        // Tapping the request field scrolls the scroll view to its bottom.
        requestText!!.setOnClickListener {
            scrollView!!.fullScroll(View.FOCUS_DOWN)
        }
        return view
    }

    override fun ok() {

    }

    override fun cancel() {

    }

    private fun upgradeUpsells() {
        val message = requestText!!.text.toString()

        // The progress dialog is created on the first press and reused by later presses.
        if (progress == null) {
            progress = GenericProgressDialog()
        }
        val loading = resources.getString(R.string.progress_loading)
        progress!!.setMessage(loading)
        progress!!.show(manager, "my_progress_dialog")

        val bookingController = bookingController

        // The start and end dates come from whichever controller bookingController picks at this
        // moment.
        val duration = bookingController.getDuration(activity!!)
        val start_date = duration.start_date
        val end_date = duration.end_date
        // The request runs on the io scheduler, and both callbacks run on the main thread. Because
        // dismiss is called below without waiting, they run after this dialog has closed.
        ApiController.getInstance().updateBooking(bookingId, resourceId.toString(), start_date, end_date, message, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ s ->
            if (progress != null) {
                progress!!.dismiss()
            }
            val bundle = Bundle()
            bundle.putInt("resourceId", resourceId)
            bundle.putInt("bookingId", bookingId)
            bundle.putString("text_request", message)
            val dialog = CreateBookingConfirmationDialog()
            dialog.arguments = bundle
            dialog.show(manager, "create_booking_confirmation_tag")
        }) { throwable ->
            if (progress != null) {
                progress!!.dismiss()
            }
            // The failure path shows the same confirmation dialog but puts no resourceId in its
            // bundle, so a getInt read of that key there yields 0.
            val bundle = Bundle()
            bundle.putInt("bookingId", bookingId)
            bundle.putString("text_request", message)
            val dialog = CreateBookingConfirmationDialog()
            dialog.arguments = bundle
            dialog.show(manager, "create_booking_confirmation_tag")
        }
        // This runs straight after subscribing, not when the response arrives.
        dismiss()
    }

    /**
     * This is evaluated on each access. When isEditBooking is true it returns the
     * EditBookingHeaderController instance, otherwise the BookingHeaderController instance.
     */
    val bookingController: BookingHeaderController
        get() = if (isEditBooking) EditBookingHeaderController.getInstance() else BookingHeaderController.getInstance()

    companion object {
        private val HOT_DESK_TYPE = 4
        private val MEETING_ROOM_TYPE = 1
        private val ACCESS_TYPE = 7

    }

}
