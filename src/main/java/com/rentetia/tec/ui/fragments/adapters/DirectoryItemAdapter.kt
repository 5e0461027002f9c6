/*
 * Lists directory search results for members and companies in a RecyclerView, holding them in a
 * SortedList. DirectorySearchProfileItemSortedListImpl is the list's callback; it receives this
 * adapter, and its comparator fixes the order. Every mutator wraps its SortedList changes in
 * beginBatchedUpdates and endBatchedUpdates, so the BatchedCallback merges them before passing
 * them on. Binding reads items through getmData and hands each one to SearchProfileViewHolder. The
 * holder loads an image or a placeholder, fills three text views and forwards clicks to the
 * listener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.DirectorySearchProfileItemSortedListImpl
import com.rentetia.tec.utils.AppUtils

import iammert.com.sortedlistsample.wrapper.SortedListComparatorWrapper

import java.util.ArrayList
import java.util.Comparator

open class DirectoryItemAdapter(private val directoryItemAdapterListener: DirectoryItemAdapterListener) : BaseRecyclerAdapter<DirectorySearchItem>() {

    private val ITEM = 1
    private var HEADER: Int = 0
    /**
     * The wrapper is built with this adapter and true. Its comparator decides where SortedList
     * places each item.
     */
    private var sortedListComparatorWrapper: SortedListComparatorWrapper<DirectorySearchItem> =
            DirectorySearchProfileItemSortedListImpl(this, true)
    /**
     * Wrapping the comparator wrapper in a BatchedCallback means changes made between begin and
     * end reach it merged rather than one by one.
     */
    private var profileItemSortedList: SortedList<DirectorySearchItem> =
            SortedList(DirectorySearchItem::class.java, SortedList.BatchedCallback<DirectorySearchItem>(sortedListComparatorWrapper))

    override fun onCreate(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout whatever viewType is. Its root must be a
        // ConstraintLayout, or the cast fails.
        val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.list_item_directory_profile, viewGroup, false) as ConstraintLayout
        return SearchProfileViewHolder(view)
    }

    override fun onBind(holder: RecyclerView.ViewHolder, position: Int, data: DirectorySearchItem?) {
        // The item is looked up with getmData(position); the data parameter is not read.
        val item = getmData(position)

        if (holder is SearchProfileViewHolder) {

            holder.update(item, this.directoryItemAdapterListener)
        }
    }

    fun addItem(directorySearchProfile: DirectorySearchItem) {

        val sortedList = profileItemSortedList
        sortedList.beginBatchedUpdates()
        // SortedList inserts the item at the position its comparator gives. If the callback
        // reports the same item as already present, that entry is replaced instead of duplicated.
        sortedList.add(directorySearchProfile)
        sortedList.endBatchedUpdates()
    }

    fun setItems(profileItems: List<DirectorySearchItem>) {
        Log.d(this.javaClass.name, "refreshList: profileItems: size: " + profileItems.size)

        val sortedList = profileItemSortedList
        sortedList.beginBatchedUpdates()
        // Clearing and adding inside one batch replaces the whole contents in a single merged
        // update.
        sortedList.clear()
        sortedList.addAll(profileItems)
        sortedList.endBatchedUpdates()
    }

    fun addItems(profileItems: List<DirectorySearchItem>) {
        Log.d(this.javaClass.name, "refreshList: profileItems: size: " + profileItems.size)

        val sortedList = profileItemSortedList
        sortedList.beginBatchedUpdates()
        // Unlike setItems, existing entries stay, and the new items are merged into the sorted
        // order.
        sortedList.addAll(profileItems)
        sortedList.endBatchedUpdates()
    }

    fun removeItem(index: Int) {

        val sortedList = profileItemSortedList

        // An empty list returns early. Otherwise index must be below size(), or SortedList.get
        // throws.
        if (sortedList.size() == 0) {

            return
        }

        sortedList.beginBatchedUpdates()
        sortedList.remove(profileItemSortedList[index])
        sortedList.endBatchedUpdates()
    }

    fun changeSortType(comparator: Comparator<DirectorySearchItem>) {
        val sortedList = profileItemSortedList
        // SortedList does not reorder existing entries when the comparator changes. So every item
        // is copied out, the list is cleared, and the items are re-added so each is placed by the
        // new comparator. For example, three items are copied, cleared and inserted again in new
        // order, all within one batch.
        sortedListComparatorWrapper.setComparator(comparator)
        sortedList.beginBatchedUpdates()
        val list = ArrayList<DirectorySearchItem>()
        for (i in 0 until profileItemSortedList.size()) list.add(sortedList[i])
        sortedList.clear()
        sortedList.addAll(list)
        list.clear()
        sortedList.endBatchedUpdates()
    }

    private fun getItemKey(item: DirectorySearchProfile): String {

        return item.id;
    }

    class SearchProfileViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {

        private val itemImageView: ImageView = view.findViewById(R.id.directory_profile_image_view)
        private val profileTitleTextView: TextView = view.findViewById(R.id.directory_profile_title)
        private val profileSubTitleTextView: TextView = view.findViewById(R.id.directory_profile_subtitle)
        private val profileSubTitleSecondTextView: TextView = view.findViewById(R.id.directory_profile_subtitle_second)

        fun update(directorySearchItem: DirectorySearchItem,
                   directoryItemAdapterListener: DirectoryItemAdapterListener?) {
            val context = itemView.context
            val directoryProfileImage = directorySearchItem.image
            // Rows with a null or empty image get a placeholder chosen by directoryItemType.
            // cancelRequest stops a Picasso load started for this recycled view from later
            // replacing the placeholder.
            if (directoryProfileImage.isNullOrEmpty()) {

                val resourceId = when(directorySearchItem.directoryItemType) {
                    DirectorySearchItem.DirectoryType.MEMBERS -> R.drawable.ic_profile_placeholder
                    DirectorySearchItem.DirectoryType.COMPANIES -> R.drawable.ic_client_placeholder
                }

                Picasso.with(context).cancelRequest(itemImageView)
                itemImageView.setImageResource(resourceId)
                // Placeholders are tinted black. The other branch clears the tint so loaded photos
                // keep their own colours.
                itemImageView.imageTintList = context.resources.getColorStateList(R.color.black)
            } else {
                Picasso.with(context)
                        .load(directoryProfileImage)
                        .into(itemImageView)
                itemImageView.imageTintList = null
            }

            AppUtils.updateTextIfContentNotEmpty(profileTitleTextView, directorySearchItem.name)
            AppUtils.updateTextIfContentNotEmpty(profileSubTitleTextView, directorySearchItem.desc)
            AppUtils.updateTextIfContentNotEmpty(profileSubTitleSecondTextView, directorySearchItem.secondDesc)

            // Each bind replaces the click listener, so a click reports the item last bound here.
            // If the listener is null, the click does nothing.
            itemView.setOnClickListener {
                directoryItemAdapterListener?.onDetailsClick(directorySearchItem)
            }
        }
    }

    class HeaderViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view)

    interface DirectoryItemAdapterListener{

        fun onDetailsClick(directorySearchItem: DirectorySearchItem)
    }
}
