/*
 * Shows a titled list of string options in a RecyclerView, with one option preselected. The
 * constructor stores the title, options and current option, inflates the generic option-list
 * layout and builds an adapter at the starting index. This view is the adapter's listener: each
 * tap arrives in onOptionSelected, which records the chosen string and moves the adapter's
 * highlight. Callers read the result afterwards with getSelectedSeatNumber or getSelectedPosition.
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
import com.rentetia.tec.ui.fragments.adapters.BookingSeatFilterAdapter

class BookingOptionFilterDialogView : LinearLayout, BookingSeatFilterAdapter.BookingFilterAdapterListener<String> {
    private var bookingSeatFilterDialogViewListener: BookingSeatFilterDialogViewListener? = null

    private lateinit var titleTextView: TextView
    private lateinit var languageRecyclerView: RecyclerView
    private lateinit var optionSpinnerAdapter: BookingSeatFilterAdapter<String>
    private lateinit var selectedOption: String
    /**
     * Both are read only during construction; assigning them later leaves the shown title and the
     * adapter's list as they were built.
     */
    var title: String
    var optionList: List<String>
    val currentOption: String?

    constructor(
        context: Context,
        title: String,
        optionList: List<String>,
        currentOption: String?,
    ) : this(context, title, optionList, currentOption, null)

    constructor(
        context: Context,
        title: String,
        optionList: List<String>,
        currentOption: String?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        this.title = title
        this.optionList = optionList
        this.currentOption = currentOption
        inflate(context, R.layout.dialog_generic_option_list, this)
        titleTextView = findViewById(com.tec.tec.R.id.selectLanguageTitleTextView)
        languageRecyclerView = findViewById(R.id.change_language_recycler_view)
        titleTextView.text = this.title

        val layoutManager = LinearLayoutManager(context)
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.layoutManager = layoutManager

        // Last matching option, or the first option when none matches
        val index = this.optionList.indexOfLast { it == this.currentOption }.coerceAtLeast(0)
        // With options [A, B, A] and current option A, index is 2. With a null or absent current
        // option, indexOfLast gives -1, which is raised to 0.
        optionSpinnerAdapter = BookingSeatFilterAdapter(context, this.optionList, index, this)

        languageRecyclerView.adapter = optionSpinnerAdapter
        // optionList must not be empty, because index 0 is read even when nothing matches.
        selectedOption = this.optionList[index]
    }

    fun setListener(bookingSeatFilterDialogViewListener: BookingSeatFilterDialogViewListener) {
        this.bookingSeatFilterDialogViewListener = bookingSeatFilterDialogViewListener
    }

    /**
     * Called by the adapter with the tapped row. notifyDataSetChanged redraws every row, so the
     * old highlight clears and the new one shows.
     */
    override fun onOptionSelected(position: Int) {
        selectedOption = optionList[position]
        optionSpinnerAdapter.selectedPosition = position
        optionSpinnerAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the selected option string, whatever it holds.
     */
    fun getSelectedSeatNumber() = selectedOption

    /**
     * After any tap this matches the index of selectedOption, since onOptionSelected updates both
     * together.
     */
    fun getSelectedPosition() = optionSpinnerAdapter.selectedPosition

    interface BookingSeatFilterDialogViewListener {
        fun onItemChanged(seatNumber: String, res: Resources)
    }
}
