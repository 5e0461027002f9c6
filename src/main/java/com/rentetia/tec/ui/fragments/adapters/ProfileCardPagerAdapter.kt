/*
 * Shows one profile card per ProfileCardItem as a ViewPager page, inflating and binding each page
 * only when the pager asks for it. mData holds the items and mViews holds the matching CardView
 * slots, kept in step by index: addCardItem appends an item and an empty slot, instantiateItem
 * fills the slot and destroyItem empties it. A card is highlighted when its clientId equals
 * currentClientId. Tapping a card makes it the current client and reports its clientId through the
 * listener, so setListener must be called before any card can be tapped.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.model.ProfileCardItem
import com.rentetia.tec.ui.listener.ProfileCardAdapterListener

class ProfileCardPagerAdapter : PagerAdapter(), ProfileCardAdapterListener {

    private var profileCardPagerAdapterListener: ProfileCardPagerAdapterListener? = null
    private var currentClientId = ""
    /**
     * Parallel to mViews: index i of both lists always refers to the same page.
     */
    private val mData = ArrayList<ProfileCardItem>()
    /**
     * A slot is null while its page is not instantiated, so getCardViewAt can return null.
     */
    private val mViews = ArrayList<CardView?>()
    private var mBaseElevation = 0F

    interface ProfileCardPagerAdapterListener {
        fun onClientProfileUpdated(clientId: String)
    }

    fun setListener(profileCardPagerAdapterListener: ProfileCardPagerAdapterListener) {
        this.profileCardPagerAdapterListener = profileCardPagerAdapterListener
    }

    fun setCurrentClientId(clientId: String) {
        this.currentClientId = clientId
    }

    fun addCardItem(item: ProfileCardItem) {
        mViews.add(null)
        mData.add(item)
        notifyDataSetChanged()
    }

    override fun getBaseElevation(): Float {
        return mBaseElevation
    }

    override fun getCardViewAt(position: Int): CardView? {
        return mViews[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.profile_card, container, false)

        container.addView(view)
        val item = mData[position]
        bind(item, view)
        val cardView = view.findViewById<View>(R.id.cardView) as CardView

        // Captures the elevation of the first inflated card once and reuses it as the base for all
        // later cards.
        if (mBaseElevation == 0.0f) {
            mBaseElevation = cardView.cardElevation
        }

        // Leaves room for the card to be raised up to eight times its base elevation, e.g. a base
        // of 2 gives a maximum of 16.
        cardView.maxCardElevation = mBaseElevation * 8
        mViews[position] = cardView
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Clears the slot so getCardViewAt no longer hands out a view that has left the container.
        mViews[position] = null
    }

    private fun bind(
        item: ProfileCardItem,
        view: View
    ) {
        val centreImageView: SimpleDraweeView =
            view.findViewById(R.id.profile_card_centre_image)
        val addressTitleTextView: TextView = view.findViewById(R.id.addressTitleTextView)
        val addressSubtitleTextView: TextView = view.findViewById(R.id.addressSubtitleTextView)
        val usernameTextView: TextView = view.findViewById(R.id.usernameTextView)
        val clientNameTextView: TextView = view.findViewById(R.id.clientNameTextView)
        val profileSelectorImageView: ImageView = view.findViewById(R.id.clientProfileSelector)

        addressTitleTextView.text = item.addressTitle
        addressSubtitleTextView.text = item.addressSubtitle
        usernameTextView.text = item.userName
        clientNameTextView.text = item.clientName
        centreImageView.setImageURI(item.imageUrl)

        Log.d("currentClientId", "currentClientId: " + currentClientId + " vs " + item.clientId)
        // Only the card whose clientId matches the current client gets the blue selector
        // background; every other card gets a transparent one.
        profileSelectorImageView.setBackgroundResource(if (item.clientId == currentClientId) R.color.main_blue else R.color.transparent)

        view.setOnClickListener {
            this.currentClientId = item.clientId
            profileCardPagerAdapterListener!!.onClientProfileUpdated(currentClientId)
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as changed makes notifyDataSetChanged destroy and rebuild all
        // pages, so added items and a new current client are re-bound.
        return POSITION_NONE
    }
}
