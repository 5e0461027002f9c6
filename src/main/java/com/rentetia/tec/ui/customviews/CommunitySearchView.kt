/*
 * Builds an app bar row with a search bar, a discourse button and a notification button that
 * carries a badge, and forwards each tap to a single listener. The constructor sets the starting
 * state: discourse button shown, badge hidden, notification button hidden. Callers then change
 * that state through the paired show and hide methods.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.rentetia.tec.R

class CommunitySearchView: LinearLayout {
    private lateinit var searchBar: LinearLayout
    private lateinit var discourseButton: ImageButton
    private lateinit var notificationButton: BadgeImageView

    /**
     * lateinit, so setListener must run before any of the three views is tapped; otherwise reading
     * the field throws UninitializedPropertyAccessException.
     */
    private lateinit var communitySearchViewListener: CommunitySearchViewListener

    interface CommunitySearchViewListener {
        fun onSearchBarClick()
        fun onDiscourseButtonClick()
        fun onNotificationButtonClick()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.view_community_search, this)

        searchBar = findViewById(R.id.app_bar_search_view)
        discourseButton = findViewById(R.id.app_bar_button_community)
        notificationButton = findViewById(R.id.app_bar_button_notification)

        showDiscourseButton()
        hideBadge()
        hideNotificationButton()

        //Listeners
        searchBar.setOnClickListener {
            communitySearchViewListener.onSearchBarClick()
        }
        discourseButton.setOnClickListener {
            communitySearchViewListener.onDiscourseButtonClick()
        }
        notificationButton.setOnClickListener {
            communitySearchViewListener.onNotificationButtonClick()
        }
    }

    fun setListener(communitySearchViewListener: CommunitySearchViewListener) {
        this.communitySearchViewListener = communitySearchViewListener
    }

    /**
     * Only the badge changes here; if the notification button is hidden, showNotificationButton is
     * still needed for the badge to appear.
     */
    fun showBadge() {
        notificationButton.showBadge()
    }

    fun hideBadge() {
        notificationButton.hideBadge()
    }

    fun showDiscourseButton() {
        updateDiscourseButton(true)
    }

    fun hideDiscourseButton() {
        updateDiscourseButton(false)
    }

    fun showNotificationButton() {
        updateNotificationButton(true)
    }

    fun hideNotificationButton() {
        updateNotificationButton(false)
    }

    /**
     * Hands out the search bar typed only as View.
     */
    val searchBarView: View get() {
        return searchBar
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button also gives up its space in the row.
     */
    private fun updateDiscourseButton(isShow: Boolean) {
        discourseButton?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun updateNotificationButton(isShow: Boolean) {
        notificationButton?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

}
