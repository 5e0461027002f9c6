/*
 * Provides the shared base for the app's activities. It ties RxJava subscriptions to the visible
 * lifecycle, applies the chosen locale, and manages one dialog slot that prompts and progress
 * indicators both use. All subscriptions registered through subscribe are disposed in onStop, so
 * work started there must be subscribed again once the activity returns to the foreground. Showing
 * either kind of dialog first dismisses whatever dialogFragment holds, and the dialog's ok and
 * cancel callbacks clear the field. The toolbar helpers all chain down to one method that styles
 * the titles and can wire a back arrow to onBackPressed.
 */
package com.rentetia.tec.ui.activities

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.dialog.GenericProgressDialog
import com.rentetia.tec.ui.dialog.ReloadedDialogFragment
import com.rentetia.tec.ui.fragments.BaseFragment
import com.rentetia.tec.utils.LocaleManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity(), GenericDialogListener {

    /**
     * Collects every disposable handed to subscribe so that onStop can end them together.
     */
    private val subscriptions = CompositeDisposable()

    fun subscribe(disposable: Disposable): Disposable {
        subscriptions.add(disposable)
        return disposable
    }

    override fun onStop() {
        super.onStop()
        // clear disposes all held subscriptions but keeps the container usable, so later subscribe
        // calls still work after a stop and start.
        subscriptions.clear()
    }

    override fun attachBaseContext(base: Context) {
        // apply the app's selected locale to the base context
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    fun addFragment(fragment: BaseFragment) {
    }

    fun removeFragment() {
        // With 2 entries the top one is popped; with 1 or 0 the activity finishes instead of
        // popping the last entry.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // the toolbar's home button acts as back
        if (item.itemId == android.R.id.home) {
            // Calls the superclass onBackPressed, so a subclass override of onBackPressed is
            // bypassed for the home button, unlike the toolbar navigation click below.
            super.onBackPressed()
            return true;
        }
        return super.onOptionsItemSelected(item)
    }

    // the dialog currently shown by this activity, if any
    var dialogFragment: ReloadedDialogFragment? = null

    open fun showPrompt(title: String, message: String) {
        val bundle = Bundle().apply {
            putString("title", title)
            putString("message", message)
        }
        dialogFragment?.dismiss()
        dialogFragment = GenericDialog()
        (dialogFragment as GenericDialog).setCallback(this)
        dialogFragment?.arguments = bundle
        dialogFragment?.show(supportFragmentManager, this.localClassName)
    }

    override fun ok() {
        dialogFragment = null
    }

    override fun cancel() {
        dialogFragment = null
    }

    open fun showProgress(show: Boolean) {
        showProgress(resources.getString(R.string.progress_loading), "my_progress_dialog", show)
    }

    open fun showProgress(message: String, tag: String) {
        showProgress(message, tag, true)
    }

    fun showProgressInBlocking(message: String, tag: String) {
        showProgress(message, tag, true, false)
    }

    private fun showProgress(message: String, tag: String, show: Boolean) {
        showProgress(message, tag, show, true)
    }

    /**
     * Any held dialog, prompt or progress, is dismissed and replaced; isCancelable false stops the
     * user from dismissing it with back or an outside touch.
     */
    private fun showProgress(message: String, tag: String, show: Boolean, isCancelable: Boolean) {
        if (show) {
            dialogFragment?.dismiss()
            dialogFragment = GenericProgressDialog.newInstance(message)
            dialogFragment?.isCancelable = isCancelable
            if (!dialogFragment!!.isShowing) {
                dialogFragment!!.show(supportFragmentManager, tag)
            }
        } else {
            dialogFragment?.dismiss()
        }
    }

    open fun hideProgress() {
        hideProgress("my_progress_dialog")
    }

    open fun hideProgress(tag: String) {
        showProgress(false)
    }

    // shows the toolbar with a back button
    protected fun initToolbar(toolbar: MaterialToolbar, title: String) {
        initToolbar(toolbar, title, true)
    }

    //if you want to add a back button, the boolean will take care of it
    protected fun initToolbar(toolbar: MaterialToolbar, title: String, hasBackButton: Boolean) {
        initToolbar(toolbar, title, null, hasBackButton )
    }

    protected fun initToolbar(toolbar: MaterialToolbar, title: String, subTitle: String?, hasBackButton: Boolean) {
        toolbar.setTitleTextAppearance(this, R.style.TitleBarTextAppearance)
        toolbar.setSubtitleTextAppearance(this, R.style.SubTitleBarTextAppearance)

        toolbar.title = SpannableString(title)
        // A null subtitle leaves any subtitle already on the toolbar as it was.
        if (subTitle != null) {
            toolbar.subtitle = subTitle
        }

        if (hasBackButton) {
            toolbar.setNavigationIcon(R.drawable.back_navy)
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }
}
