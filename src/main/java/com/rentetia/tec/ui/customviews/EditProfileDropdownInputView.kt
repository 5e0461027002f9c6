/*
 * A labelled dropdown row for a profile form: the constructor inflates a title, a TextInputLayout
 * and an AutoCompleteTextView, and the other methods drive those three views. A selection list
 * comes either from a BaseArrayAdapter, whose display value is shown, or from a plain list wrapped
 * in an ArrayAdapter, which shows the item's toString(). Item clicks only pass their position to
 * the registered listener. currentItem changes only through setAdapter(adapter, selection) and
 * setValue, never on a click. The required-field error depends solely on whether currentItem is
 * null.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.ui.fragments.adapters.BaseArrayAdapter

class EditProfileDropdownInputView<T> : EditProfileBaseInputView {

    private var editProfileDropdownInputViewListener: EditProfileDropdownInputViewListener? = null
    private lateinit var dropDownTitle: TextView
    private lateinit var dropDownLayout: TextInputLayout
    private lateinit var dropDownTextView: AutoCompleteTextView
    /**
     * The getter gets a JVM name so that it does not clash on the JVM with the explicit
     * getCurrentItem() declared below.
     */
    var currentItem: T? = null
        @JvmName("currentItemProperty") get
        private set

    fun getCurrentItem(): T? = currentItem

    /**
     * The colour restored by setValue for values without a trailing "*". The constructor sets it
     * to black and setTextColor replaces it.
     */
    @ColorRes private var textColorRes = 0
    private var textChangeWatcher: TextWatcher? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The layout must be attached to this view before the findViewById calls below can resolve
        // the three children.
        LinearLayout.inflate(context, R.layout.view_edit_profile_row_dropdown, this)
        dropDownTitle = findViewById(R.id.dropDownTitle)
        dropDownLayout = findViewById(R.id.dropDownLayout)
        dropDownTextView = findViewById(R.id.dropDownTextView)
        this.textColorRes = R.color.black
    }


    interface EditProfileDropdownInputViewListener {
        fun onItemSelected(position: Int)
    }

    fun setListener(editProfileDropdownInputViewListener: EditProfileDropdownInputViewListener) {
        this.editProfileDropdownInputViewListener = editProfileDropdownInputViewListener
    }

    fun setAdapter(arrayAdapter: BaseArrayAdapter<in T>, currentSelection: T?) {
        currentItem = currentSelection
        dropDownTextView.setAdapter(arrayAdapter)
        // Passing false sets the text without filtering, so showing the current choice does not
        // narrow the list or open the popup.
        dropDownTextView.setText(arrayAdapter.getDisplayValue(currentSelection), false)
        // The listener gets the clicked position, not the item, and currentItem stays unchanged,
        // so a caller that wants it tracked must call setValue.
        dropDownTextView.setOnItemClickListener { _, _, position, _ ->
            editProfileDropdownInputViewListener?.onItemSelected(position)
        }
    }

    @Suppress("unused")
    fun setAdapter(list: List<T>, currentSelection: T) {
        // Stays 0 when nothing matches, so the first item is shown. The loop does not stop at a
        // match, so the last equal item wins: for [A, B, A] with A selected, index ends as 2.
        var index = 0
        list.forEachIndexed { it: Int, item: T ->
            if (item == currentSelection) {
                index = it
            }
        }
        setAdapter(list, index)
    }

    private fun setAdapter(list: List<T>, position: Int) {
        // A plain ArrayAdapter renders each item with toString(), which is why the initial text
        // below uses toString() too.
        val arrayAdapter = ArrayAdapter(context, adapterItemLayout, list)
        dropDownTextView.setAdapter(arrayAdapter)
        dropDownTextView.setText(arrayAdapter.getItem(position).toString(), false)
        dropDownTextView.setOnItemClickListener { _, _, adapterPosition, _ ->
            editProfileDropdownInputViewListener?.onItemSelected(adapterPosition)
        }
    }

    @Suppress("unused")
    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        dropDownTextView.onItemClickListener = onItemClickListener
    }

    fun setValue(item: T, value: String) {
        currentItem = item
        dropDownTextView.setText(value, false)
        // Text ending in "*" is shown in warm grey, for example "Select*", and any other text uses
        // textColorRes.
        dropDownTextView.setTextColor(context.resources.getColor(if (value?.endsWith("*")!!) R.color.warm_grey else textColorRes))
    }

    fun setValue(value: T) {
        setValue(value, value.toString())
    }

    fun setHint(@StringRes hintRes: Int) {
        dropDownTextView.hint = resources.getString(hintRes)
    }

    fun setTextColor(@ColorRes color: Int) {
        textColorRes = color
        dropDownTextView.setTextColor(context.resources.getColor(color))
    }

    override fun setTitle(@StringRes titleRes: Int) {
        setTitle(context.resources.getString(titleRes))
    }

    override fun setTitle(@StringRes titleRes: Int, @StringRes helperTextRes: Int?) {
        setTitle(context.resources.getString(titleRes),
                helperTextRes?.let { context.resources.getString(it) })
    }

    @Suppress("unused")
    fun setTitleCompulsory(@StringRes titleRes: Int, @StringRes helperTextRes: Int?) {
        setTitle(context.resources.getString(titleRes),
                helperTextRes?.let { context.resources.getString(it) }, true)
    }

    private fun setTitle(title: String) {
        setTitle(title, null)
    }

    private fun setTitle(title: String, helperText: String?) {
        setTitle(title, helperText, false)
    }

    private fun setTitle(title: String, helperText: String?, isCompulsory: Boolean) {
        // A compulsory title gets a trailing asterisk, so "Country" becomes "Country*".
        val titleText = if (isCompulsory) "$title*" else title
        dropDownTitle.text = titleText
        updateHelperText(helperText)
    }

    fun updateHelperText(helperText: String?) {
        dropDownLayout.helperText = helperText
    }

    @Suppress("unused")
    override fun setEditable(isEnable: Boolean): EditProfileDropdownInputView<T> {
        // Both the text view and its layout are switched, so the outline and the field look
        // disabled together. Returns this so calls can be chained.
        dropDownTextView.isEnabled = isEnable
        dropDownTextView.isFocusable = isEnable
        dropDownLayout.isEnabled = isEnable
        dropDownLayout.isFocusable = isEnable
        return this
    }

    override fun showCompulsoryFieldError() {
        // A null errorMsg clears any error shown earlier, so calling this after a selection
        // removes the message.
        val errorMsg = if (currentItem == null) {
            context.resources.getString(R.string.error_field_required)
        } else {
            null
        }
        showError(errorMsg)
    }

    override fun isValidInput(): Boolean {
        // Always passes, so this row is checked only through showCompulsoryFieldError.
        return true
    }

    override fun setAsCompulsory() {
        dropDownTitle.let {
            val text = it.text
            // Appends "*" only when the title has none anywhere, so repeated calls add at most one
            // asterisk.
            it.text = if (!text.contains("*")) {
                "$text*"
            } else {
                text
            }
        }

    }

    private fun showError(errorString: String?) {
        dropDownTextView.error = errorString
    }

    fun addTextChangeWatcher(textChangeWatcher: TextWatcher): EditProfileDropdownInputView<T> {
        // Each call attaches another watcher. The field keeps only the latest reference, and
        // earlier watchers stay attached.
        this.textChangeWatcher = textChangeWatcher
        dropDownTextView.addTextChangedListener(textChangeWatcher)
        return this
    }

    fun addTextWatcher(textChangeWatcher: TextWatcher): EditProfileDropdownInputView<T> {
        // Does the same as addTextChangeWatcher.
        this.textChangeWatcher = textChangeWatcher
        dropDownTextView.addTextChangedListener(textChangeWatcher)
        return this
    }

    private val adapterItemLayout: Int
        get() {
            return R.layout.cat_exposed_dropdown_popup_item
        }

}
