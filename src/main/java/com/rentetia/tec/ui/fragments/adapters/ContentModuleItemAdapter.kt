/*
 * Displays ContentModuleItem cards, plus a footer row, in a RecyclerView, and keeps the items in a
 * SortedList whose order comes from a comparator that can be swapped. The add, set, remove and
 * sort methods each wrap their changes in begin/endBatchedUpdates, so SortedList.BatchedCallback
 * merges them into fewer adapter notifications. Each card shows a thumbnail, a title and a short
 * description, and a tap reports the item to ContentModuleItemAdapterListener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.BaseItemSortedListImpl
import com.rentetia.tec.utils.AppUtils

open class ContentModuleItemAdapter(private val contentModuleItemAdapterListener: ContentModuleItemAdapterListener)
    : BaseRecyclerAdapter<ContentModuleItem>() {

    /**
     * This wrapper receives this adapter and is wrapped by the BatchedCallback below, so the
     * SortedList's compare and change callbacks pass through it. Its comparator is the one that
     * changeSortType replaces.
     */
    private var sortedListComparatorWrapper: BaseItemSortedListImpl<ContentModuleItem> = BaseItemSortedListImpl(this)
    private var contentModuleItemSortedList = SortedList(ContentModuleItem::class.java, SortedList.BatchedCallback(sortedListComparatorWrapper))

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 is the footer row
        if (viewType == 2)
            return EventAdapter.FooterViewHolder(LayoutInflater.from(parent?.context)
                    .inflate(R.layout.list_item_footer, parent, false))

        val layout = LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_content_module, parent, false) as LinearLayout
        return ServiceItemViewHolder(layout)
    }

    /**
     * The row's item comes from getmData(i) of the base adapter. Footer holders fail the type
     * check and are left unbound.
     */
    override fun onBind(viewHolder: RecyclerView.ViewHolder?, i: Int, data: ContentModuleItem?) {
        val item = getmData(i)
        if(viewHolder is ServiceItemViewHolder)
            viewHolder.update(item, contentModuleItemAdapterListener)
    }

    /**
     * Add item
     */
    fun addItem(directorySearchProfile: ContentModuleItem) {
        contentModuleItemSortedList.beginBatchedUpdates()
        contentModuleItemSortedList.add(directorySearchProfile)
        contentModuleItemSortedList.endBatchedUpdates()
    }

    /**
     * Set Items
     */
    fun setItems(profileItems: List<ContentModuleItem>) {
        contentModuleItemSortedList.beginBatchedUpdates()
        // Replaces the whole content: the old items are removed, and the new list is inserted and
        // placed by the current comparator.
        contentModuleItemSortedList.clear()
        contentModuleItemSortedList.addAll(profileItems)
        contentModuleItemSortedList.endBatchedUpdates()
    }

    /**
     * Add Items
     */
    fun addItems(profileItems: List<ContentModuleItem>) {
        contentModuleItemSortedList.beginBatchedUpdates()
        contentModuleItemSortedList.addAll(profileItems)
        contentModuleItemSortedList.endBatchedUpdates()
    }

    /**
     * Remove item
     */
    fun removeItem(index: Int) {
        // Only an empty list is guarded against, so index must lie in 0 until size(). The item at
        // that index in the current sort order is looked up and then removed by value.
        if (contentModuleItemSortedList.size() == 0) return
        contentModuleItemSortedList.beginBatchedUpdates()
        contentModuleItemSortedList.remove(contentModuleItemSortedList.get(index))
        contentModuleItemSortedList.endBatchedUpdates()
    }

    /**
     * Change Type
     */
    fun changeSortType(comparator: Comparator<ContentModuleItem>){
        // SortedList places an item only when it is inserted, so a new comparator does not reorder
        // items already stored. The items are copied out, cleared and re-added so that each one is
        // placed by the new comparator. For example, titles stored by date as B, A, C are
        // re-inserted as A, B, C under a title comparator.
        sortedListComparatorWrapper.comparator = comparator
        contentModuleItemSortedList.beginBatchedUpdates()
        val items = ArrayList<ContentModuleItem>()
        for (i in 0 until contentModuleItemSortedList.size()) {
            items.add(contentModuleItemSortedList.get(i))
        }
        contentModuleItemSortedList.clear()
        contentModuleItemSortedList.addAll(items)
        items.clear()
        contentModuleItemSortedList.endBatchedUpdates()
    }

    //Wrapper
    private fun getItemKey(item: DirectorySearchProfile): String {
        return item.id
    }

    interface ContentModuleItemAdapterListener {
        fun onDetailsClick(contentModuleItem: ContentModuleItem)
    }

    class ServiceItemViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        private val contentModuleImageView: SimpleDraweeView = view.findViewById(R.id.contentModuleImageView)
        private val contentModuleTitleTextView: TextView = view.findViewById(R.id.contentModuleTitleTextView)
        private val contentModuleDescTextView: TextView = view.findViewById(R.id.contentModuleDescTextView)

        fun update(serviceItem: ContentModuleItem, contentModuleItemAdapterListener: ContentModuleItemAdapterListener?) {
            val context = itemView.context

            val contentModuleThumbnail = serviceItem.contentModuleThumbnail
            if (!contentModuleThumbnail.isNullOrEmpty()) {
                Glide.with(context)
                        .load(contentModuleThumbnail)
                        .placeholder(R.drawable.art)
                        .into(contentModuleImageView)
                // Clears any tint so the loaded image shows in its own colours.
                contentModuleImageView.imageTintList = null
            } else {
                // With no thumbnail URL, the same drawable that Glide uses as its placeholder is
                // set through Fresco's own image API.
                contentModuleImageView.setActualImageResource(R.drawable.art)
            }

            // Reuses the hierarchy's existing rounding settings when there are any, otherwise
            // starts from new ones, and sets a corner radius of 4 on every bind.
            var roundingParams = contentModuleImageView.hierarchy.roundingParams
            if (roundingParams == null) {
                roundingParams = RoundingParams()
            }
            roundingParams.cornersRadius = 4f
            contentModuleImageView.hierarchy.setRoundingParams(roundingParams)

            AppUtils.updateTextIfContentNotEmpty(contentModuleTitleTextView, serviceItem.contentModuleName)
            AppUtils.updateTextIfContentNotEmpty(contentModuleDescTextView, serviceItem.contentModuleShortDescription)

            // The listener is optional; when it is null, taps do nothing.
            itemView.setOnClickListener {
                contentModuleItemAdapterListener?.apply {
                    onDetailsClick(serviceItem)
                }
            }
        }
    }
}
