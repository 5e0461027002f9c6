/*
 * Shows a dialog body saying the requested day office attendees exceed the limit, with the
 * requested quantity in a read-only seat field.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentetia.tec.R

class NoMatchingResourcesDialogView @JvmOverloads constructor(
        context: Context,
        val quantity: Int,
        attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        LinearLayout.inflate(context, R.layout.dialog_no_matching_resources, this)

        findViewById<BoldTextView>(R.id.titleTextView).text = resources.getString(R.string.day_office_attendees_exceed_limit)
        findViewById<RegularTextView>(R.id.messageTextView).text = resources.getString(R.string.api_error_day_office_not_available)
        // The seat field reuses the booking filter control to show quantity as plain text, and the
        // next line makes it non-editable.
        findViewById<BookingFilterTextField>(R.id.bookingSeatFilter).setValue(quantity.toString(), R.drawable.ic_person)
        findViewById<BookingFilterTextField>(R.id.bookingSeatFilter).setEditable(false)

    }
}
