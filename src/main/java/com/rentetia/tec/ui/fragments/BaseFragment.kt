/*
 * Base fragment that inflates the layout a subclass names, hands it to initView, and ties Rx
 * subscriptions to the visible lifetime. onAttach stores the host when it is a BaseActivity, and
 * addFragment and removeFragment forward stack changes to that stored host. Progress display goes
 * to the current activity instead.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.rentetia.tec.ui.activities.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    private val subscriptions = CompositeDisposable()
    private var holdingActivity: BaseActivity? = null

    fun subscribe(disposable: Disposable): Disposable {
        subscriptions.add(disposable)
        return disposable
    }

    override fun onStop() {
        super.onStop()
        // clear disposes every held subscription but keeps the composite usable, so subscriptions
        // added after a restart are still tracked.
        subscriptions.clear()
    }

    fun clearSubscriptions() {
        subscriptions.clear()
    }

    fun getMainFragment(): MainFragment {
        val parent = parentFragment

        if (parent is MainFragment) {
            return parent
        }

        // Any other parent, including none, yields a new CommunityMainFragment instance.
        return CommunityMainFragment()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Stays null when the host is not a BaseActivity, so addFragment and removeFragment need a
        // BaseActivity host.
        holdingActivity = activity as? BaseActivity
    }

    protected fun addFragment(fragment: BaseFragment?) {
        // A null fragment is ignored.
        fragment?.let {
            holdingActivity!!.addFragment(fragment)
        }
    }

    protected fun removeFragment() {
        holdingActivity!!.removeFragment()
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view, savedInstanceState)
        return view
    }

    protected abstract fun initView(view: View, savedInstanceState: Bundle?)

    /**
     * @return Indicating if the action back key press is intercepted.
     */
    fun onBackPressed(): Boolean {
        // Only logs the main fragment's stack, so back presses are never intercepted here.
        Log.d("onBackPressed", "onBackPressed: stack:" + getMainFragment().navigationStack)
        return false
    }

    fun showProgress(isShow: Boolean) {
        val activity = activity
        // Does nothing when detached or hosted by another activity type.
        if (activity is BaseActivity) {
            activity.showProgress(isShow)
        }
    }
}
