/*
 * Plays a Lottie success animation once in a transparent window that cannot be cancelled, then
 * closes itself. onCreateView starts the animation and registers this fragment as its listener.
 * onAnimationEnd is the one place that reports ok() and dismisses, and it clears the callback
 * first so that onDismiss then has nothing to notify. The activity stored in onAttach is needed to
 * build the Dialog.
 */
package com.rentetia.tec.ui.dialog

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.rentetia.tec.R
import com.rentetia.tec.interfaces.GenericDialogListener

class SuccessDialog : ReloadedDialogFragment(), Animator.AnimatorListener {

	private var callback: GenericDialogListener? = null
	private var activity: Activity? = null

	fun setCallback(callback: GenericDialogListener?) {
		this.callback = callback
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val layout = RelativeLayout(getActivity())
		layout.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

		// Depends on onAttach having stored the activity before the dialog is created.
		val dialog = Dialog(activity!!)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(layout)
		dialog.setCanceledOnTouchOutside(false)
		// With both back and outside touches disabled, only the animation's end or a dismiss from
		// code closes the dialog.
		dialog.setCancelable(false)

		// The transparent background leaves only the animation visible.
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.window!!.setLayout(WRAP_CONTENT, WRAP_CONTENT)

		return dialog
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val layoutResource = R.layout.dialog_success
		val rootView = inflater.inflate(layoutResource, container, false)

		val animationView = rootView.findViewById(R.id.av_from_code) as LottieAnimationView
		animationView.setAnimation("972-done.json")
		// Playing once means onAnimationEnd fires once, so ok() is delivered at most one time per
		// play.
		animationView.loop(false)
		animationView.playAnimation()
		animationView.addAnimatorListener(this)

		return rootView
	}

	override fun onDismiss(dialog: DialogInterface) {
		// After the animation the callback has had ok() and is cleared: only another dismissal
		// sends cancel().
		callback?.cancel()
		super.onDismiss(dialog)
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		this.activity = activity
	}

	override fun onAnimationRepeat(animation: Animator) {
	}

	override fun onAnimationEnd(animation: Animator) {
		// ok() ends the dialog's work, so the dismiss() below sends no cancel() after it.
		callback?.ok()
		callback = null
		dismiss()
	}

	override fun onAnimationCancel(animation: Animator) {
	}

	override fun onAnimationStart(animation: Animator) {

	}
}
