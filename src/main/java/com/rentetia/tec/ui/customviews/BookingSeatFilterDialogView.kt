/*
 * Shows a "choose seats" list of guest counts taken from the guests_options string array, using
 * the same generic option-list layout and adapter as the option dialog. The starting row is
 * BookingHeaderController's currentGuestCount, used directly as a position. Taps come back through
 * onOptionSelected, which records the chosen entry and moves the adapter's highlight. Callers read
 * the choice with getSelectedSeatNumber or getSelectedPosition.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.ui.fragments.adapters.BookingSeatFilterAdapter

class BookingSeatFilterDialogView : LinearLayout, BookingSeatFilterAdapter.BookingFilterAdapterListener<String> {
    private var bookingSeatFilterDialogViewListener: BookingSeatFilterDialogViewListener? = null

    private lateinit var titleTextView: TextView
    private lateinit var languageRecyclerView: RecyclerView
    private lateinit var seatNumberSpinnerAdapter: BookingSeatFilterAdapter<String>
    /**
     * Loaded once from resources; every adapter position indexes into this list.
     */
    private lateinit var seatNumberList: List<String>
    private lateinit var selectedOption: String

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        inflate(context, R.layout.dialog_generic_option_list, this)
        titleTextView = findViewById(com.tec.tec.R.id.selectLanguageTitleTextView)
        languageRecyclerView = findViewById(R.id.change_language_recycler_view)
        titleTextView.text = resources.getString(R.string.booking_choose_seats)
        seatNumberList = resources.getStringArray(R.array.guests_options).asList()

        val layoutManager = LinearLayoutManager(context)
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.layoutManager = layoutManager

        // Used as a zero-based position, so it must lie between 0 and the array size minus one;
        // for example, 2 preselects the third entry.
        val currentGuestCount = BookingHeaderController.getInstance().currentGuestCount
        seatNumberSpinnerAdapter = BookingSeatFilterAdapter(context, seatNumberList, currentGuestCount, this)

        languageRecyclerView.adapter = seatNumberSpinnerAdapter
        selectedOption = seatNumberList[currentGuestCount]
    }

    fun setListener(bookingSeatFilterDialogViewListener: BookingSeatFilterDialogViewListener) {
        this.bookingSeatFilterDialogViewListener = bookingSeatFilterDialogViewListener
    }

    /**
     * The adapter passes the tapped position. selectedOption and the highlight change together,
     * and every row is redrawn.
     */
    override fun onOptionSelected(position: Int) {
        selectedOption = seatNumberList[position]
        seatNumberSpinnerAdapter.selectedPosition = position
        seatNumberSpinnerAdapter.notifyDataSetChanged()
    }

    fun getSelectedSeatNumber() = selectedOption

    fun getSelectedPosition() = seatNumberSpinnerAdapter.selectedPosition

    interface BookingSeatFilterDialogViewListener {
        fun onItemChanged(seatNumber: String, res: Resources)
    }
}
