/*
 * Picasso callback run after the current user's photo loads into imageView, which then adds the
 * "my profile" tab to the activity's tab layout. On success it copies the loaded drawable into the
 * shared Ref, so code holding the same Ref can read it later. The tab gets that drawable as its
 * icon, or the placeholder icon when the drawable is null. On a load error the tab gets the
 * placeholder icon. Either path adds exactly one tab per call.
 */
package com.rentetia.tec.ui.activities

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Callback
import com.rentetia.tec.R
import kotlin.jvm.internal.Ref

class InitTabsCallback(
    private val myProfileDrawable: Ref.ObjectRef<Drawable>,
    private val imageView: ImageView,
    private val activity: MainActivity
) : Callback {


    override fun onSuccess() {
        // The Ref is written before the tab is built, so its element already holds the new
        // drawable when the caller reads it.
        myProfileDrawable.element = imageView.drawable
        Log.d(javaClass.name, "currentUserInfo photo: profileDrawable: ${myProfileDrawable.element}")
        if (myProfileDrawable.element != null) {
            activity.findViewById<TabLayout>(R.id.tab_layout).addTab(
                activity.findViewById<TabLayout>(
                    R.id.tab_layout
                ).newTab().setIcon(myProfileDrawable.element).setText(R.string.tab_my_profile)
            )
        }
        else {
            activity.findViewById<TabLayout>(R.id.tab_layout).addTab(
                activity.findViewById<TabLayout>(
                    R.id.tab_layout
                ).newTab().setIcon(R.drawable.ic_profile_placeholder).setText(R.string.tab_my_profile)
            )
        }
    }

    override fun onError() {
        activity.findViewById<TabLayout>(R.id.tab_layout).addTab(
            activity.findViewById<TabLayout>(
                R.id.tab_layout
            ).newTab().setIcon(R.drawable.ic_profile_placeholder).setText(R.string.tab_my_profile)
        )
    }
}
