/*
 * Builds a dialog body from a shared layout, showing a title and a message only when each is
 * non-empty, and filling a radio group with one button per string. Each button's id is its index
 * in the array, so setDefaultChecked and the listener's checkedId both use that index. For
 * example, with ["A", "B", "C"], checking 2 selects "C".
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.rentetia.tec.R

class GenericRadioDialogView @JvmOverloads constructor(
    context: Context,
    title: String?,
    message: String?,
    stringList: Array<String>,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private lateinit var titleTextView: TextView
    private lateinit var bodyTextView: TextView
    private lateinit var radioGroup: RadioGroup

    init {
        inflate(context, R.layout.view_generic_dialog, this)
        titleTextView = findViewById(R.id.generic_dialog_title)
        bodyTextView = findViewById(R.id.generic_dialog_message)
        radioGroup = findViewById(R.id.generic_dialog_radio_group)

        radioGroup.visibility = View.VISIBLE
        titleTextView.visibility = if (title.isNullOrEmpty().not()) View.VISIBLE else View.GONE
        bodyTextView.visibility = if (message.isNullOrEmpty().not()) View.VISIBLE else View.GONE

        titleTextView.text = title
        bodyTextView.text = message

        // One params object is shared by every button, so each gets the same width and margins.
        // The margins are raw pixels, not dp.
        val params = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 16, 0, 32)

        for (i in stringList.indices) {
            val radioButton = RadioButton(context)
            radioButton.apply {
                id = i
                text = stringList[i]
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
                layoutParams = params
            }
            radioGroup.addView(radioButton)
        }
    }

    /**
     * The id is an array index. RadioGroup.check notifies any listener already set, so calling
     * this before setOnCheckedChangeListener avoids reporting the default as a user choice.
     */
    fun setDefaultChecked(_id: Int) {
        radioGroup.check(_id)
    }

    fun setOnCheckedChangeListener(listener: RadioGroup.OnCheckedChangeListener) {
        radioGroup.setOnCheckedChangeListener(listener)
    }
}
