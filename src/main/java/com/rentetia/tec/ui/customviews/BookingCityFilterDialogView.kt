/*
 * Builds a dialog body that lists cities for the user to pick from, where the current city is
 * given either by numeric id or by code. The two secondary constructors each supply one of these
 * and pass null for the other. The primary constructor hands both to a recycler adapter, then
 * scrolls to the row the adapter reports as selected. Taps come back through onOptionSelected,
 * which updates and repaints the adapter. getSelectedCity reads the adapter's selection.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.CityItem
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.adapters.BookingCityFilterAdapter
import com.rentetia.tec.ui.fragments.adapters.BookingFilterStringBaseAdapter

class BookingCityFilterDialogView @JvmOverloads constructor(
    context: Context,
    var dataList: List<CityItem>,
    cityId: Int?,
    cityCode: String?,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), BookingFilterStringBaseAdapter.BookingFilterAdapterListener<CityItem> {

    private var bookingCityFilterDialogViewListener: BookingCityFilterDialogViewListener?=null

    private lateinit var titleTextView: TextView
    private lateinit var dataRecyclerView: RecyclerView
    private lateinit var dataAdapter: BookingCityFilterAdapter

    init {
        LinearLayout.inflate(context, R.layout.dialog_generic_option_list, this)
        titleTextView = findViewById(com.tec.tec.R.id.selectLanguageTitleTextView)
        dataRecyclerView = findViewById(R.id.change_language_recycler_view)

        titleTextView.text = resources.getString(R.string.ordering_choose_location)

        val layoutManager = LinearLayoutManager(context)
        dataRecyclerView.setHasFixedSize(true)
        dataRecyclerView.layoutManager = layoutManager
        dataAdapter = BookingCityFilterAdapter(context,dataList,cityId,cityCode,this)
        dataRecyclerView.adapter = dataAdapter
        // The scroll runs after the adapter is attached, so the list opens on the current city's
        // row instead of the top.
        dataRecyclerView.scrollToPosition(dataAdapter.getSelectedItemIndex())
    }

    /**
     * Use when the current city is known by code; cityId goes to the adapter as null.
     */
    constructor(context: Context, dataList: List<CityItem>, cityCode: String) : this(context,dataList,null,cityCode,null)
    /**
     * Use when the current city is known by numeric id; cityCode goes to the adapter as null.
     */
    constructor(context: Context, dataList: List<CityItem>, cityId: Int) : this(context,dataList,cityId,null,null)
    fun setListener(bookingCityFilterDialogViewListener: BookingCityFilterDialogViewListener){
        this.bookingCityFilterDialogViewListener = bookingCityFilterDialogViewListener
    }


    /**
     * Reads only the first entry of the adapter's selection; null when nothing is selected.
     */
    fun getSelectedCity(): CityItem? {
        return dataAdapter.selectItems.firstOrNull()
    }
    /**
     * Reports a City, a different type from the CityItem entries the list shows.
     */
    interface BookingCityFilterDialogViewListener{
        fun onItemChanged(city : City)
    }

    /**
     * Repaints every row, not just the tapped one, so the marking on the previously chosen city is
     * redrawn too.
     */
    override fun onOptionSelected(item: CityItem) {
        dataAdapter.selectItem(item)
        dataAdapter.notifyDataSetChanged()
    }

    override fun onOptionDeselected(item: CityItem) {
        TODO("Not yet implemented")
    }
}
