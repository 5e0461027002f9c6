package com.rentetia.tec.ui.fragments.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.ProfileCardItem
import com.rentetia.tec.utils.AppUtils

import de.hdodenhof.circleimageview.CircleImageView

open class ProfileCardItemAdapter(private var selectedProfileId: String, private val profileCardItemAdapterListener: ProfileCardItemAdapterListener) : BaseRecyclerAdapter<ProfileCardItem>() {

    /**
     * Keeps items ordered by userName, or by the comparator given to changeSortType, and forwards
     * every insert, remove and change to this adapter
     * through the callback.
     */
    private var sortComparator: Comparator<ProfileCardItem>? = null

    private var profileItemSortedList = SortedList(ProfileCardItem::class.java, object : SortedListAdapterCallback<ProfileCardItem>(this) {
        override fun compare(item1: ProfileCardItem, item2: ProfileCardItem): Int {
            sortComparator?.let { return it.compare(item1, item2) }
            // A null userName compares as an empty string, so unnamed items sort ahead of every
            // named one.
            return (item1.userName ?: "").compareTo(item2.userName ?: "")
        }

        // Identity and content both rely on ProfileCardItem equality, so an item whose fields
        // differ counts as a different item and is removed and reinserted rather than updated in
        // place.
        override fun areItemsTheSame(item1: ProfileCardItem, item2: ProfileCardItem): Boolean {
            return item1 == item2
        }

        override fun areContentsTheSame(oldItem: ProfileCardItem, newItem: ProfileCardItem): Boolean {
            return oldItem == newItem
        }
    })

    interface ProfileCardItemAdapterListener {

        fun onProfileClick(profileCardItem: ProfileCardItem)
    }

    /**
     * Hold a reference to the item layouts and data objects in the views
     * Expensive to find a view by Id, so we only want to do this once per view.
     */
    class ClientProfileViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {

        private val profileCardView = view.findViewById<View>(R.id.cardView) as CardView

        private val itemImageView = view.findViewById<View>(R.id.profile_card_centre_image) as CircleImageView

        private val defaultImageDrawable = itemImageView.drawable

        private val defaultImageTint = itemImageView.imageTintList

        private val profileNameTitleTextView = view.findViewById<View>(R.id.usernameTextView) as TextView

        private val profileClientNameTextView = view.findViewById<View>(R.id.clientNameTextView) as TextView

        private val profileCentreNameTextView = view.findViewById<View>(R.id.addressTitleTextView) as TextView

        private val profileCentreAddressTextView = view.findViewById<View>(R.id.addressSubtitleTextView) as TextView

        private val profileSelectorImageView = view.findViewById<View>(R.id.profile_card_selector_tick) as ImageButton

        /**
         * Update the views with the latest profile items.
         *
         * @param profileCardItem
         */
        fun update(profileCardItem: ProfileCardItem, selectedProfileId: String, directoryItemAdapterListener: ProfileCardItemAdapterListener?) {

            // Get the context associated with the view item
            val context = itemView.context

            val imageUrl = profileCardItem.imageUrl
            if (!imageUrl.isNullOrEmpty()) {
                Picasso.with(context).load(imageUrl).into(itemImageView)
                // The tint is cleared so the loaded photo shows in its own colours.
                itemImageView.setImageTintList(null)
            } else {
                Picasso.with(context).cancelRequest(itemImageView)
                itemImageView.setImageDrawable(defaultImageDrawable)
                itemImageView.setImageTintList(defaultImageTint)
            }

            // Sets text items
            AppUtils.updateTextIfContentNotEmpty(profileNameTitleTextView, profileCardItem.userName)
            AppUtils.updateTextIfContentNotEmpty(profileClientNameTextView, profileCardItem.clientName)
            AppUtils.updateTextIfContentNotEmpty(profileCentreNameTextView, profileCardItem.addressTitle)
            AppUtils.updateTextIfContentNotEmpty(profileCentreAddressTextView, profileCardItem.addressSubtitle)

            // Highlight and display if it's selected
            val isClientSelected = profileCardItem.clientId == selectedProfileId
            val itemBackgroundColor = if (isClientSelected) {
                context.resources.getColor(R.color.main_blue)
            } else {
                context.resources.getColor(R.color.transparent)
            }
            // Highlight background if selected
            profileCardView.setCardBackgroundColor(itemBackgroundColor)
            // Show selected indicator (tick)
            profileSelectorImageView.visibility = if (isClientSelected) View.VISIBLE else View.GONE

            // Bind the listener
            itemView.setOnClickListener { directoryItemAdapterListener?.onProfileClick(profileCardItem) }
        }
    }

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        // Inflate our list item view
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_profile_card, parent, false) as FrameLayout
        return ClientProfileViewHolder(view)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, i: Int, data: ProfileCardItem?) {

        val item = getmData(i)

        // Only ClientProfileViewHolder rows are bound; any other holder type is left untouched.
        if (viewHolder is ClientProfileViewHolder) {
            val holder = viewHolder as ClientProfileViewHolder

            holder.update(item, selectedProfileId, profileCardItemAdapterListener)
        }
    }

    fun setSelectedProfileId(profileId: String) {

        selectedProfileId = profileId
        // A full refresh is needed because every visible row computes its highlight from
        // selectedProfileId.
        notifyDataSetChanged()
    }

    fun addItem(profileCardItem: ProfileCardItem) {
        with (profileItemSortedList) {
            // Batching makes the SortedList send one combined set of change notifications instead
            // of one per operation.
            beginBatchedUpdates()

            add(profileCardItem)

            endBatchedUpdates()
        }
    }

    /**
     * Replace all items in the list
     */
    fun setItems(profileItems: List<ProfileCardItem>) {

        Log.d(this.javaClass.name, "refreshList: profileItems: size: ${profileItems.size}")

        with (profileItemSortedList) {
            beginBatchedUpdates()

            // Removes all items before adding the new ones
            clear()

            // Clearing and adding inside one batch gives the RecyclerView a single update for the
            // whole replacement.
            addAll(profileItems)

            endBatchedUpdates()
        }
    }

    fun addItems(profileItems: List<ProfileCardItem>) {
        Log.d(this.javaClass.name, "refreshList: profileItems: size: ${profileItems.size}")

        with (profileItemSortedList) {
            beginBatchedUpdates()

            addAll(profileItems)

            endBatchedUpdates()
        }
    }

    fun removeItem(index: Int) {

        // Nothing to remove from an empty list
        if (profileItemSortedList.size() == 0) {
            return
        }

        with(profileItemSortedList) {
            beginBatchedUpdates()

            // Remove item from directory list
            remove(get(index))

            endBatchedUpdates()
        }
    }

    /**
     * Rebuilds the list from its current items
     */
    fun changeSortType(comparator: Comparator<ProfileCardItem>) {
        profileItemSortedList.apply {
            beginBatchedUpdates()

            // Copies the current items, then clears the list and adds them back
            val sortedItemArray = ArrayList<ProfileCardItem>().apply {
                // Items are copied out first because clear() empties the list being read.
                for (i in 0 until profileItemSortedList.size()) {
                    add(profileItemSortedList.get(i))
                }
            }

            sortComparator = comparator

            clear()
            // Re-added items are placed by the SortedList's own compare, which orders them with
            // the given comparator.
            addAll(sortedItemArray)

            sortedItemArray.clear()

            endBatchedUpdates()
        }
    }

    private fun getItemKey(item: DirectorySearchProfile): String {
        return item.id
    }
}
