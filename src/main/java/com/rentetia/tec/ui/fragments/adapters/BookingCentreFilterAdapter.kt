/*
 * Multi-select list of centres for a booking filter, in which the centre with id 0 acts as an "all
 * centres" entry expected at position 0. Selection lives in selectedItemHashMap, keyed by
 * centreId. The constructor seeds it from the requested ids, and selectItem and deselectItem keep
 * the id-0 entry in step with the rest. Each bound row reads the current keys for its check mark,
 * and a row click only reports to the listener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Centre

class BookingCentreFilterAdapter : BookingFilterBaseAdapter<Centre> {

    var selectedItemIdList: List<Int>

    constructor(
        context: Context,
        data: List<Centre>,
        selectedItem: Int,
        bookingFilterAdapterListener: BookingFilterAdapterListener<Centre>?
    ) : this(
        context,
        data,
        listOf(selectedItem),
        bookingFilterAdapterListener
    )


    constructor(
        context: Context,
        data: List<Centre>,
        selectedItemIdList: List<Int>,
        bookingFilterAdapterListener: BookingFilterAdapterListener<Centre>?
    ) : super(context, data, selectedItemIdList, bookingFilterAdapterListener) {
        this.selectedItemIdList = selectedItemIdList
        // Indexes the data by id so that requested ids can be resolved to Centre objects; ids that
        // are not in data are skipped.
        mData.forEach {
            mDataHashMap[it.centreId] = it
        }
        selectedItemIdList.forEach {
            try {
                if (mData.map { it.centreId }.contains(it)) {
                    selectedItemHashMap[it] = mDataHashMap.getValue(it)
                }
            } catch (_: NoSuchElementException) {

            }
        }
        // Keeps only the ids that matched.
        this.selectedItemIdList = selectedItemHashMap.keys.toList()

        // Example: data ids 0, 5, 6, 7 with 5, 6, 7 requested gives three of four, so id 0 is
        // added as data[0]. If 0 itself was requested, every centre is selected.
        if (this.selectedItemIdList.size == data.size - 1 && this.selectedItemIdList.contains(0)
                .not()
        ) {
            selectedItemHashMap[0] = data[0]
        } else if (this.selectedItemIdList.contains(0)) {
            setSelectedItem(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CentreViewHolder {
        val view =
            mInflater.inflate(
                R.layout.mtrl_alert_select_dialog_multichoice,
                parent,
                false
            )
        return CentreViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<Centre>, position: Int) {
        val item = mData[position]
        if (holder is CentreViewHolder) {
            holder.update(
                item,
                selectedItemHashMap.keys.toList(),
                bookingFilterAdapterListener
            )
        }
    }

    override fun deselectItem(item: Centre) {
        selectedItemHashMap.remove(item.centreId)
        // Unticking id 0 clears the whole selection. Unticking any other centre also drops id 0,
        // since not every centre is selected any more.
        if (item.centreId == 0) {
            setSelectedItem(emptyList())
        } else {
            selectedItemHashMap.remove(0)
        }
    }

    override fun selectItem(item: Centre) {
        selectedItemHashMap[item.centreId] = item
        // Reaching all but one centre with 0 absent recurses to add data[0], and that call finds a
        // full map and stops. Ticking 0 while the map is short of data.size selects every centre.
        if (selectedItemHashMap.size == data.size - 1 && selectedItemHashMap.containsKey(0)
                .not()
        ) {
            selectItem(data[0])
        } else if (item.centreId == 0 && selectedItemHashMap.size < data.size) {
            setSelectedItem(data)
        }
    }

    override fun setSelectedItem(itemList: List<Centre>) {
        // Replaces the map instead of clearing it; an empty list leaves nothing selected.
        selectedItemHashMap = HashMap()
        itemList.forEach {
            selectedItemHashMap[it.centreId] = it
        }
    }

    class CentreViewHolder(itemView: View) : ViewHolder<Centre>(itemView) {

        override fun update(
            option: Centre,
            selectedItemList: List<Int>,
            bookingFilterAdapterListener: BookingFilterAdapterListener<Centre>?
        ) {
            myTextView.text = option.name
            myTextView.isChecked = selectedItemList.contains(option.centreId)

            myTextView.setOnClickListener {
                // The check flips before the listener call, so its new state picks the callback;
                // the adapter map is not changed here.
                myTextView.isChecked = !myTextView.isChecked
                if (myTextView.isChecked) {
                    bookingFilterAdapterListener?.onOptionSelected(option)
                } else {
                    bookingFilterAdapterListener?.onOptionDeselected(option)
                }
            }
        }
    }
}
