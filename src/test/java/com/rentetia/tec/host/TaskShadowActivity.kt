/*
 * Records every activity that calls finishAffinity in a process-wide set, then runs the usual
 * shadow behaviour, so host code can tell which activity finished its affinity.
 */
package com.rentetia.tec.host

import android.app.Activity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import java.util.Collections
import java.util.WeakHashMap

/**
 * Robolectric's activity shadow (robolectric.properties), telling the host which activity called
 * finishAffinity(): Android then finishes the activities below it in the task as well, and so does AppDriver.
 */
@Implements(Activity::class)
class TaskShadowActivity : ShadowActivity() {
    @RealObject
    private lateinit var self: Activity

    @Implementation
    override fun finishAffinity() {
        affinityFinished.add(self)
        super.finishAffinity()
    }

    companion object {
        /**
         * Weak keys let finished activities be collected. The set lives in the companion, so every
         * activity shares it.
         */
        val affinityFinished: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())
    }
}
