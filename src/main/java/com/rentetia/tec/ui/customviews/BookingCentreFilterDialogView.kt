/*
 * Dialog body that lists one city's centres for multiple selection and reports each selection
 * change. At construction it loads the centres from TecDatabase, fills in display names and
 * addresses from each centre's active centre group, keeps one centre per group slug, and hands the
 * list with the preselected centreIds to BookingCentreFilterAdapter. The adapter calls back into
 * onOptionSelected or onOptionDeselected, which update its selection and pass the whole current
 * selection to the listener from setListener; changes made before setListener is called reach no
 * listener.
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
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.ui.fragments.adapters.BookingCentreFilterAdapter
import com.rentetia.tec.ui.fragments.adapters.BookingFilterBaseAdapter
import com.rentetia.tec.utils.LocaleManager
import java.util.Locale

class BookingCentreFilterDialogView @JvmOverloads constructor(
    context: Context,
    cityId: Int,
    centreIds: List<Int>,
    attrs: AttributeSet? = null,
) : BookingFilterBaseAdapter.BookingFilterAdapterListener<Centre>, LinearLayout(context, attrs) {

    private lateinit var titleTextView: TextView
    private lateinit var languageRecyclerView: RecyclerView

    private lateinit var dataList: List<Centre>
    private lateinit var dataSpinnerAdapter: BookingCentreFilterAdapter

    private var bookingCentreFilterDialogViewListener: BookingCentreFilterDialogViewListener? = null

    init {
        inflate(context, R.layout.dialog_generic_option_list, this)
        titleTextView = findViewById(com.tec.tec.R.id.selectLanguageTitleTextView)
        languageRecyclerView = findViewById(R.id.change_language_recycler_view)
        titleTextView.text = resources.getString(R.string.booking_choose_centre)
        val finalCategoryData = mutableListOf<Centre>()
        val centreFilterList = getCentreFilterList(cityId)

        // A city with no usable centres yields an empty list with no all-centres row; otherwise a
        // Centre built from 0 and the all-centres label comes first.
        if (centreFilterList.isNotEmpty()) {
            val allCentreString = resources.getString(R.string.directory_all_centres)
            finalCategoryData.add(Centre(0, allCentreString))
            // sortedByDescending is stable, so centres with a higher visibleToStaffOnly come first
            // while each group keeps the name order from getCentreFilterList.
            finalCategoryData.addAll(centreFilterList.sortedByDescending { it.visibleToStaffOnly })
        }
        dataList = finalCategoryData
        val linearLayoutManager = LinearLayoutManager(context)
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.layoutManager = linearLayoutManager
        dataSpinnerAdapter = BookingCentreFilterAdapter(context, dataList, centreIds, this)
        languageRecyclerView.adapter = dataSpinnerAdapter
    }

    fun setListener(bookingCentreFilterDialogViewListener: BookingCentreFilterDialogViewListener) {
        this.bookingCentreFilterDialogViewListener = bookingCentreFilterDialogViewListener
    }

    private fun getCentreFilterList(cityId: Int): List<Centre> {
        val centres = TecDatabase.getInstance().getCentresByCityId(cityId)
        val centreDescMap = mutableMapOf<Centre, CentreGroup>()

        centres.forEach {
            // Centres without a newCentreCode are skipped and never appear in the list.
            it.newCentreCode?.let { newCentreCode ->
                val centreGroup = TecDatabase.getInstance().getActiveCentreGroupByNewCentreCode(newCentreCode)

                context?.let { ctx ->
                    val locale = LocaleManager.getLocale(ctx.resources)

                    // The Centre objects from the database are changed in place, with name and
                    // address replaced by the group's localized display values.
                    it.name = centreGroup?.getDisplayName(locale).toString()

                    val generalAddress = GeneralAddress()
                    generalAddress.street = centreGroup?.displayAddress_2
                    // Only a locale equal to Locale.ENGLISH (language en, no country) leaves the
                    // localized address null; any other locale, en-US included, gets the group's
                    // display address.
                    generalAddress.localized = when (locale) {
                        Locale.ENGLISH -> null
                        else -> centreGroup?.getDisplayAddress(locale)
                    }
                    generalAddress.latitude = centreGroup?.mapboxCoordinates?.latitude?.toString()
                    generalAddress.longitude = centreGroup?.mapboxCoordinates?.longitude?.toString()
                    it.address = generalAddress
                }

                // Only one centre per centre group slug is kept
                val centreSlugs = centreDescMap.values.map { cen -> cen.slug }
                // The first centre seen for a slug wins; later centres with the same slug, and
                // centres with no active group, are dropped. Example: if centres A and B both map
                // to slug x, only A is kept.
                if (!centreSlugs.contains(centreGroup?.slug) && centreGroup != null) {
                    centreDescMap[it] = centreGroup
                }
            }
        }
        // Sorting uses the display names set above, not the names stored in the database.
        return centreDescMap.keys.sortedBy { it.name }
    }

    override fun onOptionSelected(item: Centre) {
        dataSpinnerAdapter.selectItem(item)
        // Redraws every row after the adapter's selection changes, then reports the full current
        // selection, not just the tapped item.
        dataSpinnerAdapter.notifyDataSetChanged()
        bookingCentreFilterDialogViewListener?.onItemChanged(dataSpinnerAdapter.selectItems)
    }

    override fun onOptionDeselected(item: Centre) {
        dataSpinnerAdapter.deselectItem(item)
        dataSpinnerAdapter.notifyDataSetChanged()
        bookingCentreFilterDialogViewListener?.onItemChanged(dataSpinnerAdapter.selectItems)
    }

    fun getSelectedCentres(): List<Centre> {
        return dataSpinnerAdapter.selectItems
    }

    interface BookingCentreFilterDialogViewListener {
        fun onItemChanged(selectedCentres: List<Centre>)
    }
}
