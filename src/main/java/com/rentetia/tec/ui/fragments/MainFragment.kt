/*
 * Hosts a stack of child fragments in one container and keeps its own record of their order. A
 * push adds the fragment on top of the earlier ones without replacing them. A pop removes the top
 * fragment, shows the one beneath and calls its onResume directly. The public push and pop run
 * without animation; the private overloads carry the default enter and exit animations.
 */
package com.rentetia.tec.ui.fragments

import com.rentetia.tec.R
import java.util.Stack

abstract class MainFragment : BaseFragment() {

    private val mNavigationStack = Stack<BaseFragment>()

    fun pushFragment(fragment: BaseFragment) {
        pushFragment(fragment, false, false)
    }

    /**
     * pushToRoot is passed along but has no effect on the transaction.
     */
    private fun pushFragment(fragment: BaseFragment?, shouldAnimate: Boolean, pushToRoot: Boolean) {
        pushFragment(fragment, shouldAnimate, pushToRoot, R.anim.enter_animation, R.anim.exit_animation)
    }

    private fun pushFragment(
            fragment: BaseFragment?,
            shouldAnimate: Boolean,
            pushToRoot: Boolean,
            customAnimationIn: Int,
            customAnimationOut: Int
    ) {
        if (fragment == null) {
            return
        }
        childFragmentManager.beginTransaction().apply {
            if (shouldAnimate) {
                setCustomAnimations(customAnimationIn, customAnimationOut)
            }
            add(R.id.main_fragment_container, fragment)
            // The fragment goes onto the stack as soon as the transaction is built, so the stack
            // order matches the order of the push calls.
            mNavigationStack.push(fragment)
            // This commit is still allowed after the state has been saved. Pop uses a plain
            // commit, and its try block catches and prints any exception.
            commitAllowingStateLoss()
        }
    }

    fun popFragment() {
        popFragment(false)
    }

    private fun popFragment(shouldAnimate: Boolean) {
        popFragment(shouldAnimate, R.anim.enter_animation, R.anim.exit_animation)
    }

    private fun popFragment(shouldAnimate: Boolean, customAnimationIn: Int, customAnimationOut: Int) {
        try {
            // A stack of one or zero fragments is left as it is, so the root fragment is never
            // removed.
            if (mNavigationStack.size <= 1) {
                return
            }
            // The fragment below the top is read before popping. With the stack [A, B, C], B is
            // shown and C is removed.
            val fragmentToBeShown = mNavigationStack.elementAt(mNavigationStack.size - 2)
            val fragmentToBeHidden = mNavigationStack.pop()
            childFragmentManager.beginTransaction().apply {
                if (shouldAnimate) {
                    setCustomAnimations(customAnimationIn, customAnimationOut)
                }
                remove(fragmentToBeHidden)
                show(fragmentToBeShown)
                fragmentToBeShown.onResume()
                commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the backing stack itself, so any change a caller makes to it changes this fragment's
     * navigation record.
     */
    val navigationStack: Stack<BaseFragment>
        get() = mNavigationStack

    /**
     * The most recently pushed fragment. It needs at least one pushed fragment on the stack.
     */
    val topFragment: BaseFragment
        get() = mNavigationStack.elementAt(mNavigationStack.size - 1)
}
