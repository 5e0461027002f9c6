/*
 * Shows a list of language names with at most one row highlighted. The selection is kept as an
 * index. A tap sends the language string to the listener, which decides what to do and calls
 * setSelectedLanguage with an index. The full refresh that follows redraws every row, so the old
 * highlight is cleared along with the new one being drawn.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.ui.customviews.RegularTextView

/**
 * One row per language name. The selected row is drawn in blue with a check mark; tapping a row
 * reports its language to the listener, which then marks it with setSelectedLanguage.
 */
class SettingLanguageAdapter(
    private var languageList: List<String>,
    private val settingLanguageAdapterListener: SettingLanguageAdapterListener
) : RecyclerView.Adapter<SettingLanguageAdapter.LanguageViewHolder>() {

    /**
     * -1 matches no position, so no row is highlighted until setSelectedLanguage is called.
     */
    private var selectedPosition = -1

    interface SettingLanguageAdapterListener {
        fun onLanguageSelected(language: String)
    }

    fun setDataList(languageList: List<String>) {
        // selectedPosition is kept, so it highlights whatever language sits at that index in the
        // new list.
        this.languageList = languageList
        notifyDataSetChanged()
    }

    /**
     * position is an index in the data list; -1 marks no row.
     */
    fun setSelectedLanguage(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val textView = RegularTextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        // 16 dp on all four sides, for example 32 px at density 2.0.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, parent.resources.displayMetrics).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.textSize = 16f
        return LanguageViewHolder(textView)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languageList[position]
        holder.update(language, position == selectedPosition, settingLanguageAdapterListener)
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    class LanguageViewHolder(private val languageTextView: RegularTextView) : RecyclerView.ViewHolder(languageTextView) {

        fun update(language: String, isSelected: Boolean, settingLanguageAdapterListener: SettingLanguageAdapterListener) {
            val context = itemView.context
            languageTextView.text = language
            // Colour and check mark are set in both cases, since a recycled view may still carry
            // another row's selected look.
            languageTextView.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.main_blue else R.color.black))
            languageTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (isSelected) android.R.drawable.checkbox_on_background else 0, 0
            )
            // Replaced on each bind, so a recycled row reports the language it now shows.
            languageTextView.setSafeOnClickListener {
                settingLanguageAdapterListener.onLanguageSelected(language)
            }
        }
    }
}
