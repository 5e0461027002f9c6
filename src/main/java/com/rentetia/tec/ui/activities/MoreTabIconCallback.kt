/*
 * Picasso callback that turns the loaded profile photo into a circular icon for the bottom
 * navigation's profile item.
 */
package com.rentetia.tec.ui.activities

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.rentetia.tec.R
import com.rentetia.tec.utils.AppUtils

class MoreTabIconCallback(private val imageView: ImageView, private val activity: MainActivity) :
    Callback {

    override fun onSuccess() {
        val circularBitmap =
            AppUtils.getCircularBitmap((imageView.drawable as BitmapDrawable).bitmap)
        Log.d(javaClass.name, "currentUserInfo photo: profileDrawable: $circularBitmap")
        val profileDrawable = BitmapDrawable(activity.resources, circularBitmap)
        if (circularBitmap != null) {
            // Clearing the tint list shows the photo in its own colours instead of tinted.
            activity.bottomNav.itemIconTintList = null
            activity.bottomNav.menu.findItem(R.id.action_profile).icon =
                profileDrawable
        }
    }

    override fun onError() {

    }
}
