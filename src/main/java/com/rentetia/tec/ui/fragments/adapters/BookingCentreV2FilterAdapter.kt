/*
 * Multi-select centre filter keyed by centreCode strings, in which the empty code stands for an
 * "all centres" entry expected at position 0. Centres with a null code are stored under "", so
 * they share that key. The constructor seeds selectedItemHashMap from the requested codes. Select
 * and deselect keep the "" entry in step with the rest, and bound rows read the map's keys for
 * their check marks.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.R
import com.rentetia.tec.model.db.CentreV2

class BookingCentreV2FilterAdapter : BookingFilterStringBaseAdapter<CentreV2> {

    constructor(
        context: Context,
        data: List<CentreV2>,
        selectedItem: String,
        bookingFilterAdapterListener: BookingFilterAdapterListener<CentreV2>?
    ) : this(
        context,
        data,
        listOf(selectedItem),
        bookingFilterAdapterListener
    )


    constructor(
        context: Context,
        data: List<CentreV2>,
        selectedItemIdList: List<String>,
        bookingFilterAdapterListener: BookingFilterAdapterListener<CentreV2>?
    ) : super(context, data, selectedItemIdList, bookingFilterAdapterListener) {

        // Indexes the data by code so that requested codes resolve to entries; a code missing from
        // data makes getValue throw, and that code is skipped.
        mData.forEach {
            mDataHashMap[it.centreCode ?: ""] = it
        }

        selectedItemIdList.forEach {
            try {
                selectedItemHashMap[it] = mDataHashMap.getValue(it)
            } catch (_: NoSuchElementException) {

            }
        }

        // Counts the codes that matched. With data.size - 1 matched codes, "" is mapped to
        // data[0]. An empty list or the "" code selects every entry.
        if (selectedItemIdList.isEmpty() || selectedItemIdList.contains("")) {
            setSelectedItem(data)
        } else if (selectedItemHashMap.size == data.size - 1 && selectedItemHashMap
                .isEmpty().not()
        ) {
            selectedItemHashMap[""] = data[0]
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

    override fun onBindViewHolder(holder: ViewHolder<CentreV2>, position: Int) {
        val item = mData[position]
        if (holder is CentreViewHolder) {
            holder.update(
                item,
                selectedItemHashMap.keys.toList(),
                bookingFilterAdapterListener
            )
        }
    }

    override fun deselectItem(item: CentreV2) {
        // Removes by the raw code. A null or empty code means the "all" row was unticked and
        // clears everything; any other code also drops the "" entry.
        selectedItemHashMap.remove(item.centreCode)
        if (item.centreCode.isNullOrEmpty()) {
            setSelectedItem(emptyList())
        } else {
            selectedItemHashMap.remove("")
        }
    }

    override fun selectItem(item: CentreV2) {
        selectedItemHashMap[item.centreCode ?: ""] = item
        // Reaching all but one entry selects every centre in one step, unlike the id-based
        // adapter's recursive call. Example: with data codes "", A and B, ticking A then B gives
        // size 2 == 3 - 1, so all three are selected. Ticking "" while the map is short of
        // data.size does the same.
        if (selectedItemHashMap.size == data.size - 1 && selectedItemHashMap
                .isEmpty().not()
        ) {
            setSelectedItem(data)
        } else if (item.centreCode == "" && selectedItemHashMap.size < data.size) {
            setSelectedItem(data)
        }
    }

    override fun setSelectedItem(itemList: List<CentreV2>) {
        // A fresh map replaces the old one; passing data selects every entry, and an empty list
        // selects none.
        selectedItemHashMap = HashMap()
        itemList.forEach {
            selectedItemHashMap[it.centreCode ?: ""] = it
        }
    }

    class CentreViewHolder(itemView: View) : ViewHolder<CentreV2>(itemView) {

        override fun update(
            option: CentreV2,
            selectedItemList: List<String>,
            bookingFilterAdapterListener: BookingFilterAdapterListener<CentreV2>?
        ) {
            myTextView.text = option.name
            myTextView.isChecked = selectedItemList.contains(option.centreCode)

            myTextView.setOnClickListener {
                // The view toggles first, so its new state picks onOptionSelected or
                // onOptionDeselected; selectedItemHashMap is not touched here.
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
