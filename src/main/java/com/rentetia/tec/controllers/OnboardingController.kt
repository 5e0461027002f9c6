/*
 * Queues onboarding tooltip builders in one shared instance and shows them one at a time in the
 * order they were added. Callers add builders with addToolTip, then call show once for each
 * tooltip they want displayed; removeToolTip drops a queued builder and dismissAll empties the
 * queue.
 */
package com.rentetia.tec.controllers

import android.content.Context
import android.util.Log
import co.mobiwise.materialintro.view.MaterialIntroView
import com.rentetia.tec.TecApplication

class OnboardingController {


    /**
     * Despite its name, this list is used first-in first-out: show takes the builder at index 0.
     */
    var toolTipsStackView: java.util.ArrayList<MaterialIntroView.Builder> = java.util.ArrayList()
    var toolTipsHashMap: java.util.HashMap<String, MaterialIntroView.Builder> = java.util.HashMap()

    companion object {
        private var sInstance: OnboardingController? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: OnboardingController
            @JvmName("instanceProperty") get() = getInstance()
        private lateinit var context: Context


        fun getInstance(): OnboardingController {
            context = TecApplication.APP.applicationContext
            if (sInstance == null) sInstance = OnboardingController()
            return sInstance!!
        }
    }


    fun addToolTip(view: MaterialIntroView.Builder) {
        Log.d(this.javaClass.name, "toolTipsStackView: ADD " + toolTipsStackView.size)
        toolTipsStackView.add(view)
    }

    /**
     * Removes the first queued entry equal to view, if there is one; otherwise nothing changes.
     */
    fun removeToolTip(view: MaterialIntroView.Builder) {
        toolTipsStackView.remove(view)

    }

    /**
     * Each call shows at most one tooltip, the oldest queued, and removes it after show() returns;
     * with an empty queue the call only logs.
     */
    fun show() {
        Log.d(this.javaClass.name, "toolTipsStackView: " + toolTipsStackView.size)
        if (toolTipsStackView.isNotEmpty()) {
            val view = toolTipsStackView[0]
            view.show()
            toolTipsStackView.removeAt(0)
        }
    }

    /**
     * Builders already shown are no longer in the list, so this only drops the ones still waiting.
     */
    fun dismissAll() {
        toolTipsStackView.clear()
    }


}
