/*
 * Builds a dialog body that lists one city's centres, keeping only those whose code is in an
 * allowed list, and lets the user pick from them. The constructor queries the database and puts an
 * "all centres" row first. It hands that list, the previously chosen codes and itself as listener
 * to a recycler adapter. Taps come back through onOptionSelected and onOptionDeselected. These
 * change the adapter's selection, redraw it and forward the new selection to whatever was
 * registered with setListener. getSelectedCentres reads that same adapter selection.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.db.CentreV2
import com.rentetia.tec.ui.fragments.adapters.BookingCentreV2FilterAdapter
import com.rentetia.tec.ui.fragments.adapters.BookingFilterStringBaseAdapter

class BookingCentreV2FilterDialogView @JvmOverloads constructor(
    context: Context,
    cityCode: String,
    availableCentres: List<String>?,
    selectedCentreCodes: List<String>,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), BookingFilterStringBaseAdapter.BookingFilterAdapterListener<CentreV2> {

    private var bookingCentreFilterDialogViewListener: BookingCentreFilterDialogViewListener?=null

    private lateinit var titleTextView: TextView
    private lateinit var languageRecyclerView: RecyclerView
    private lateinit var dataList: List<CentreV2>
    private lateinit var dataSpinnerAdapter: BookingCentreV2FilterAdapter

    init {
        LinearLayout.inflate(context, R.layout.dialog_generic_option_list, this)
        titleTextView = findViewById(com.tec.tec.R.id.selectLanguageTitleTextView)
        languageRecyclerView = findViewById(R.id.change_language_recycler_view)

        titleTextView.text = resources.getString(R.string.booking_choose_centre)
        val foundList = ArrayList<CentreV2>()
        // A null availableCentres makes contains yield null rather than true, so every centre is
        // dropped. Otherwise database order is kept: a city with A, B, C and available [B, C, X]
        // gives [B, C].
        val foundCentreList =
            TecDatabase.getInstance().getCentreV2ByCityCode(cityCode)?.filter { availableCentres?.contains(it.centreCode) == true }
        // An "all centres" entry heads the list only when the city has matching centres
        if (foundCentreList != null && foundCentreList.isNotEmpty()) {
            // The entry gets a blank centre code and the localized label.
            foundList.add(CentreV2("",resources.getString(R.string.directory_all_centres)))
            foundList.addAll(foundCentreList)
        }
        // With no matching centres this list is empty, so the dialog shows no rows at all, not
        // even the "all centres" one.
        dataList = foundList
        val layoutManager = LinearLayoutManager(context)
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.layoutManager = layoutManager
        // Passing this view as the adapter's listener is what routes row taps into the two
        // override methods below.
        dataSpinnerAdapter = BookingCentreV2FilterAdapter(context,dataList,selectedCentreCodes,this)
        languageRecyclerView.adapter = dataSpinnerAdapter
    }

    /**
     * The listener is optional; without it selection changes still update the adapter, and only
     * the callback is skipped.
     */
    fun setListener(bookingCentreFilterDialogViewListener: BookingCentreFilterDialogViewListener){
        this.bookingCentreFilterDialogViewListener = bookingCentreFilterDialogViewListener
    }


    fun getSelectedCentres(): List<CentreV2> {
        return dataSpinnerAdapter.selectItems
    }
    interface BookingCentreFilterDialogViewListener{
        fun onItemChanged(selectedCentres : List<CentreV2>?)
    }

    /**
     * The order matters: change the selection, repaint every row, then report the updated list so
     * the listener sees the state after the change.
     */
    override fun onOptionSelected(item: CentreV2) {
        dataSpinnerAdapter.selectItem(item)
        dataSpinnerAdapter.notifyDataSetChanged()
        bookingCentreFilterDialogViewListener?.onItemChanged(dataSpinnerAdapter.selectItems)

    }

    /**
     * Mirrors onOptionSelected, so the listener also hears of removals with the already-reduced
     * selection.
     */
    override fun onOptionDeselected(item: CentreV2) {
        dataSpinnerAdapter.deselectItem(item)
        dataSpinnerAdapter.notifyDataSetChanged()
        bookingCentreFilterDialogViewListener?.onItemChanged(dataSpinnerAdapter.selectItems)
    }
}
