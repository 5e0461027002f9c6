/*
 * Presents a message dialog with an OK button, an optional cancel button and an optional title,
 * all configured through the arguments bundle. setArguments copies the bundle into fields.
 * onCreateView reads those fields to pick the layout, the text size, the labels and what is
 * visible. The button handlers report the choice to a GenericDialogListener or, when one is set,
 * an AppUpdateDialogListener. The answered flag is shared between the handlers and onDismiss, so a
 * close that no button caused still reports cancel() to the listener. The activity stored by
 * onAttach supplies the assets for the button font.
 */
package com.rentetia.tec.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.interfaces.AppUpdateDialogListener
import com.rentetia.tec.interfaces.GenericDialogListener

class GenericDialog : ReloadedDialogFragment() {

    private var activity: Activity? = null

    private var callback: GenericDialogListener? = null

    private var appUpdateCallback: AppUpdateDialogListener? = null

    private var message: String? = null
    private var title: String? = null
    private var buttonOk: String? = null
    private var buttonCancel: String? = null

    private var cancellable: Boolean = false //Note: should only be used with cancel button

    /**
     * True once a button has handled the answer; onDismiss checks it so the listener does not also
     * get cancel() for the same close.
     */
    private var answered: Boolean = false

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // message is read without a containsKey check, while each optional key only replaces its
        // default when present.
        message = args?.getSerializable("message") as String
        if (args.containsKey("title")) {
            title = args.getSerializable("title") as String
        }
        if (args.containsKey("buttonOk")) {
            buttonOk = args.getSerializable("buttonOk") as String
        }
        if (args.containsKey("buttonCancel")) {
            buttonCancel = args.getSerializable("buttonCancel") as String
        }
        if (args.containsKey("cancellable")) {
            cancellable = args.getBoolean("cancellable", false) as Boolean
            // Passing cancellable also sets the fragment's isCancelable, which decides whether
            // back can close the dialog; without the key, the fragment default is kept.
            isCancelable = cancellable
        }
    }

    fun setCallback(callback: GenericDialogListener?) {
        this.callback = callback
    }

    fun setAppUpdateCallback(appUpdateCallback: AppUpdateDialogListener) {
        this.appUpdateCallback = appUpdateCallback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val relativeLayout = RelativeLayout(getActivity())
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val oDialog = Dialog(getActivity()!!)

        oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        oDialog.setContentView(relativeLayout)
        // Outside taps never dismiss. Only the buttons or back (unless cancellable is given false) can close it.
        oDialog.setCanceledOnTouchOutside(false)
        oDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        oDialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return oDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every view creation so that a recreated view starts out unanswered.
        answered = false
        var layout = R.layout.dialog_generic
        // An OK label longer than 40 characters switches to the dialog_directory layout; for
        // example, 41 characters picks it and 40 keeps dialog_generic.
        if(buttonOk?.length ?: 0 > 40) layout = R.layout.dialog_directory
        val view = inflater.inflate(layout, container, false)
        val messageView = view.findViewById(R.id.generic_dialog_message) as TextView
        val length = message?.length ?: 0
        // For example, a 151-character message gets 14sp and a 150-character one gets 20sp; a null
        // message counts as length 0.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (length > 150) 14.toFloat() else 20.toFloat()) //to fit message box, more than 150 characters will shrink down
        messageView.text = message ?: getString(R.string.api_error_500_message) //in case no message then handle default message.

        val typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Lato-Bold.ttf")
        val okButton = view.findViewById(R.id.generic_dialog_button_ok) as Button
        // With an update listener set, OK only calls updateApp() and leaves the dialog open with
        // answered still false. Otherwise it marks the answer, calls ok() if a listener exists,
        // and dismisses.
        okButton.setOnClickListener {
            if (appUpdateCallback != null) {
                appUpdateCallback!!.updateApp()
            } else {
                answered = true
                if (callback != null) {
                    callback!!.ok()
                }
                dismiss()
            }
        }
        okButton.typeface = typeface
        if (buttonOk != null) {
            okButton.text = buttonOk
        }

        val cancelButton = view.findViewById(R.id.generic_dialog_button_cancel) as Button
        // The cancel button is shown when a label was given or cancellable is true; its text falls
        // back to the button_cancel string.
        if (buttonCancel == null && !cancellable) {
            cancelButton.visibility = View.GONE
        } else {
            cancelButton.visibility = View.VISIBLE
            // This calls cancel() and then dismiss(); onDismiss does not call cancel() again.
            cancelButton.setOnClickListener {
                answered = true
                if (callback != null) {
                    callback!!.cancel()
                }
                // When both listeners are set, both are notified before the dismiss.
                if (appUpdateCallback != null) {
                    appUpdateCallback!!.cancelAppUpdate()
                }
                dismiss()
            }
            cancelButton.text = buttonCancel ?: resources.getString(R.string.button_cancel)
        }

        val titleView = view.findViewById(R.id.generic_dialog_title) as TextView
        // A null or empty title hides the title view entirely.
        if (title == null || title!!.isEmpty()) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }

        return view
    }

    /**
     * Runs on every dismissal. A listener gets cancel() here only when no button was tapped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (callback != null && !answered) {
            callback!!.cancel()
        }
        super.onDismiss(dialog)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Kept so onCreateView can load the Lato font from this activity's assets.
        this.activity = activity
    }
}
