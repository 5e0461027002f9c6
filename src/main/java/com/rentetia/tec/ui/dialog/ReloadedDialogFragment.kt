/*
 * Base dialog fragment that adds itself through a transaction committed with state loss allowed,
 * and dismisses the same way, so neither call throws after the host has saved its state; isShowing
 * changes only in these two methods.
 */
package com.rentetia.tec.ui.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class ReloadedDialogFragment : DialogFragment() {

	protected lateinit var manager: FragmentManager
	var isShowing = false
		protected set

	override fun show(manager: FragmentManager, tag: String?) {
		this.manager = manager
		val fragmentTransaction = manager.beginTransaction()
		fragmentTransaction.add(this, tag)
		fragmentTransaction.commitAllowingStateLoss()
		isShowing = true
	}

	override fun dismiss() {
		super.dismissAllowingStateLoss()
		isShowing = false
	}

}
