/*
 * Shows a message dialog built from its arguments, with an OK button and an optional cancel
 * button, and reports the user's choice to a GenericDialogListener or, when one is set, an
 * AppUpdateDialogListener. setArguments copies the bundle into fields, onCreateDialog makes a bare
 * white window without a title, and onCreateView inflates the content and fills it from those
 * fields. The answered flag is shared by the button handlers and onDismiss, so a button press and
 * the dismissal it causes are reported once. The activity stored in onAttach is used to load the
 * button font.
 */
package com.rentetia.tec.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentetia.tec.R
import com.rentetia.tec.interfaces.AppUpdateDialogListener
import com.rentetia.tec.interfaces.GenericDialogListener

class GenericTextDialog : ReloadedDialogFragment() {

	private var message: String? = null
	private var title: String? = null
	private var buttonOk: String? = null
	private var buttonCancel: String? = null
	private var activity: Activity? = null
	private var callback: GenericDialogListener? = null
	private var appUpdateCallback: AppUpdateDialogListener? = null
	private var cancellable: Boolean = false
	private var answered: Boolean = false

	override fun setArguments(args: Bundle?) {
		super.setArguments(args)

		// Only message is read without a containsKey check, so the cast to non-null String needs
		// the bundle to hold it. The optional keys leave their fields null, and onCreateView then
		// falls back to the layout's defaults.
		message = args?.getSerializable("message") as String

		if (args!!.containsKey("title"))
			title = args.getSerializable("title") as String

		if (args.containsKey("buttonOk"))
			buttonOk = args.getSerializable("buttonOk") as String

		if (args.containsKey("buttonCancel"))
			buttonCancel = args.getSerializable("buttonCancel") as String

		if (args.containsKey("cancellable"))
			cancellable = args.getBoolean("cancellable", false)

		// If the cancellable key is missing, this stays false and the back button cannot close the
		// dialog.
		isCancelable = cancellable
	}

	fun setCallback(callback: GenericDialogListener?) {
		this.callback = callback
	}

	/**
	 * Once this is set, the OK button calls updateApp() instead of answering and dismissing.
	 */
	fun setAppUpdateCallback(appUpdateCallback: AppUpdateDialogListener) {
		this.appUpdateCallback = appUpdateCallback
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// The flag is reset on every creation, so a recreated dialog that has not been answered
		// still sends cancel() when it is dismissed.
		answered = false
		val layout = RelativeLayout(getActivity())
		layout.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

		val dialog = Dialog(getActivity()!!)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(layout)
		dialog.setCanceledOnTouchOutside(false)

		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
		dialog.window!!.setLayout(WRAP_CONTENT, WRAP_CONTENT)

		return dialog
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Button labels longer than 40 characters use the directory layout
		val layoutResource = if (buttonOk?.length != null && buttonOk!!.length > 40)
			R.layout.dialog_directory
		else
			R.layout.dialog_generic

		val rootView = inflater.inflate(layoutResource, container, false)

		(rootView.findViewById(R.id.generic_dialog_message) as TextView).text =
			message ?: getString(R.string.api_error_500_message)
		// Needs onAttach to have run first, which the fragment lifecycle guarantees before views
		// are created.
		val typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Lato-Bold.ttf")
		val buttonOkView = rootView.findViewById(R.id.generic_dialog_button_ok) as Button
		buttonOkView.setOnClickListener {
			// In app-update mode OK leaves answered false and does not dismiss, so the dialog
			// stays open after updateApp().
			if(appUpdateCallback != null) {
				appUpdateCallback?.updateApp()
			} else {
				answered = true
				callback?.ok()
				dismiss()
			}
		}
		buttonOkView.typeface = typeface

		if (buttonOk != null)
			buttonOkView.text = buttonOk

		val buttonCancelView = rootView.findViewById(R.id.generic_dialog_button_cancel) as Button
		// A custom label is enough to show the button even when the dialog is not cancellable.
		// Without a label, the button_cancel string is used.
		if (buttonCancel != null || cancellable) {
			buttonCancelView.visibility = View.VISIBLE
			buttonCancelView.setOnClickListener {
				// Set before dismiss() so that onDismiss does not send a second cancel().
				answered = true
				callback?.cancel()

				// In app-update mode both listeners hear the cancel: callback.cancel() runs first,
				// then cancelAppUpdate().
				if(appUpdateCallback != null) {
					appUpdateCallback?.cancelAppUpdate()
				}

				dismiss()
			}
			buttonCancelView.text = buttonCancel ?: resources.getString(R.string.button_cancel)
		} else {
			buttonCancelView.visibility = View.GONE
		}

		val titleView = rootView.findViewById(R.id.generic_dialog_title) as TextView
		// An empty title is hidden the same way as a missing one.
		if (title == null || title!!.isEmpty()) {
			titleView.visibility = View.GONE
		} else {
			titleView.visibility = View.VISIBLE
			titleView.text = title
		}

		return rootView
	}

	override fun onDismiss(dialog: DialogInterface) {
		// Runs on every dismissal; cancel() is sent only when neither button already answered.
		if (!answered)
			callback?.cancel()
		super.onDismiss(dialog)
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		this.activity = activity
	}
}
