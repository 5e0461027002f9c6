/*
 * Shows service request rows from a SortedList whose ordering and change callbacks come from a
 * BaseItemSortedListImpl wrapped in a SortedList.BatchedCallback. Each mutator surrounds its
 * SortedList calls with beginBatchedUpdates and endBatchedUpdates, so the resulting notifications
 * are dispatched together when the batch ends. Rows are inflated from a single layout, and a click
 * on a row is forwarded to the listener passed in at construction. changeSortType swaps the
 * wrapper's comparator and re-inserts every item so the list takes the new order.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.rentetia.tec.R
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.ServiceRequestItem
import com.rentetia.tec.ui.fragments.adapters.wrapper.impl.BaseItemSortedListImpl
import com.rentetia.tec.utils.AppUtils

open class ServiceRequestItemAdapter(private val serviceRequestItemAdapterListener:ServiceRequestItemAdapterListener) : BaseRecyclerAdapter<ServiceRequestItem>() {

    private var HEADER = 0
    private val ITEM = 1

    private var sortedListComparatorWrapper: BaseItemSortedListImpl<ServiceRequestItem> = BaseItemSortedListImpl(this)
    /**
     * SortedList places items through the wrapped callback's compare, and BatchedCallback holds
     * back adapter notifications until endBatchedUpdates.
     */
    private var profileItemSortedList = SortedList<ServiceRequestItem>(ServiceRequestItem::class.java, SortedList.BatchedCallback(sortedListComparatorWrapper))

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.list_item_service_request, parent, false) as LinearLayout
        return ServiceItemViewHolder(view)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder, i: Int, data: ServiceRequestItem) {
        // The bound item comes from getmData(i), not from the data parameter.
        val item = getmData(i)
        // Bind the views of the service item
        if (viewHolder is ServiceItemViewHolder) {
            viewHolder.update(item,serviceRequestItemAdapterListener)
        }

    }

    fun addItem(directorySearchProfile: ServiceRequestItem) {
        with(profileItemSortedList) {
            beginBatchedUpdates()
            add(directorySearchProfile)
            endBatchedUpdates()
        }
    }

    fun setItems(profileItems: List<ServiceRequestItem>) {
        Log.d(javaClass.name, "refreshList: profileItems: size: " + profileItems.size)
        with(profileItemSortedList) {
            beginBatchedUpdates()
            // Clearing and re-adding happen inside one batch, so replacing the whole list is
            // dispatched once when the batch ends.
            clear()
            addAll(profileItems)
            endBatchedUpdates()
        }
    }

    fun addItems(profileItems: List<ServiceRequestItem>) {
        Log.d(javaClass.name, "refreshList: profileItems: size: " + profileItems.size)
        with(profileItemSortedList) {
            beginBatchedUpdates()
            addAll(profileItems)
            endBatchedUpdates()
        }
    }

    fun removeItem(index: Int) {
        with(profileItemSortedList) {
            // An empty list returns before get is called. Otherwise the index must lie in the
            // range 0 until size().
            if (size() == 0) {
                return
            }
            beginBatchedUpdates()
            remove(get(index))
            endBatchedUpdates()
        }
    }

    fun changeSortType(comparator: Comparator<ServiceRequestItem>) {
        // Positions already stored were computed under the previous order, so every item is copied
        // out, cleared and added back to be placed again. Example: three items sorted by name come
        // back in the order the new comparator gives.
        sortedListComparatorWrapper.comparator = comparator
        with(profileItemSortedList) {
            beginBatchedUpdates()
            val copyList = ArrayList<ServiceRequestItem>()
            // When size() is 0 the range is empty, and the rebuild adds nothing.
            for (i in 0..(size() - 1)) {
                copyList.add(get(i))
            }
            clear()
            addAll(copyList)
            copyList.clear()
            endBatchedUpdates()
        }
    }

    private fun getItemKey(item: DirectorySearchProfile): String {
        return item.id
    }
    class ServiceItemViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view)
    {
        private val serviceImageView : ImageView
        private val serviceTitleTextView : TextView
        private val serviceDescTextView : TextView

        /**
         * The three child views are looked up once here rather than on every bind.
         */
        init {
            serviceImageView = view.findViewById(R.id.serviceImageView) as ImageView
            serviceTitleTextView= view.findViewById(R.id.serviceTitleTextView) as TextView
            serviceDescTextView = view.findViewById(R.id.serviceDescTextView) as TextView
        }

        public fun update(serviceItem: ServiceRequestItem, serviceRequestItemAdapterListener: ServiceRequestItemAdapterListener?){
            val context = itemView.context

            serviceImageView.setImageResource(serviceItem.serviceThumbnailRes)
            AppUtils.updateTextIfContentNotEmpty(serviceTitleTextView, serviceItem.serviceName)
            AppUtils.updateTextIfContentNotEmpty(serviceDescTextView, serviceItem.serviceDescription)

            // The listener is reset on every bind so that a recycled row reports the item it
            // currently shows. A null adapter listener makes the click do nothing.
            itemView.setOnClickListener {
                serviceRequestItemAdapterListener?.onDetailsClick(serviceItem)

            }
        }
    }

    interface ServiceRequestItemAdapterListener{
        fun onDetailsClick(serviceRequestItem : ServiceRequestItem)
    }
}
