package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.rentetia.tec.R
import com.rentetia.tec.model.CityItem

class BookingCityFilterAdapter(context: Context, data: List<CityItem>,selectedCityId: Int?,selectedCityCode: String?, bookingFilterAdapterListener: BookingFilterAdapterListener<CityItem>?) :
    BookingFilterStringBaseAdapter<CityItem>(context, data, selectedCityCode, bookingFilterAdapterListener) {

    class CityViewHolder(itemView: View) : ViewHolder<CityItem>(itemView) {
        override fun update(option: CityItem, selectedItemList: List<String>, bookingFilterAdapterListener: BookingFilterAdapterListener<CityItem>?) {
            val context = myTextView.getContext()
            myTextView.text = option.getLocalizedName(context)
            // Selection may be keyed by the id as text or by the code, so either match checks the
            // row.
            myTextView.isChecked = selectedItemList.contains(option.cityId.toString()) || selectedItemList.contains(option.code)
            // Only this row is checked at once. Other rows show the new state only when rebound.
            myTextView.setOnClickListener { myTextView.isChecked = true;bookingFilterAdapterListener?.onOptionSelected(option) }
        }
    }

    /**
     * If both an id and a code are given, both keys end up selected. An id or code that matches
     * no item in mData is not selected.
     */
    init {
        selectedCityId?.let {
            mData.forEachIndexed { _, item ->
                mDataHashMap[item.cityId.toString()] = item
            }
            mDataHashMap[selectedCityId.toString()]?.let { found -> selectedItemHashMap[selectedCityId.toString()] = found }
        }


        selectedCityCode?.let {
            mData.forEachIndexed { _, item ->
                mDataHashMap[item.code.toString()] = item
            }
            mDataHashMap[selectedCityCode]?.let { found -> selectedItemHashMap[selectedCityCode.toString()] = found }
        }
    }

    // inflates the view from the layout when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view: View = mInflater.inflate(R.layout.mtrl_alert_select_dialog_singlechoice, parent, false)
        return CityViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder<CityItem>, position: Int) {
        val item : CityItem = mData[position]
        // Holders that are not a CityViewHolder are left unbound.
        if(holder is CityViewHolder){
            holder.update(item,selectedItemHashMap.keys.toList(), bookingFilterAdapterListener)
        }
    }

    /**
     * Returns -1 when nothing is selected or the selected item is not in data.
     */
    fun getSelectedItemIndex() : Int {
        return selectedItemHashMap.values.firstOrNull()?.let { data.indexOf(it) } ?: -1
    }

    /**
     * Keeps a single selection. A cityId_2 above zero (null counts as 0) keys it by cityId,
     * otherwise by code.
     */
    override fun selectItem(item: CityItem) {
        selectedItemHashMap.clear()
        if(item.cityId?:0 > 0){
                selectedItemHashMap[item.cityId.toString()] = item
        }else{
                selectedItemHashMap[item.code.toString()] = item
        }
    }

    /**
     * Unlike selectItem, every item in the list stays selected.
     */
    override fun setSelectedItem(itemList : List<CityItem>) {
        selectedItemHashMap = hashMapOf()
        itemList.forEach {
            if(it.cityId?:0 > 0){
                    selectedItemHashMap[it.cityId.toString()] = it
                }else{
                    selectedItemHashMap[it.code.toString()] = it
            }
        }
    }

    override fun deselectItem(item: CityItem){
        // deselection is ignored; the current selection is kept
    }
}
