/*
 * Provides a token field over Contact objects. The token library asks this class for each token's
 * view, and for a Contact when the typed text matches no suggestion.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.rentetia.tec.model.Contact
import com.tokenautocomplete.TokenCompleteTextView

/**
 * The invitation screen's address field: each picked contact or typed address becomes a token.
 */
class ContactsCompletionView(context: Context, attrs: AttributeSet?) : TokenCompleteTextView<Contact>(context, attrs) {

    var splitChar: CharArray = charArrayOf(',')
        @JvmName("assignSplitChar") set(value) {
            field = value
            setSplitChar(value)
        }

    /**
     * The token shows the contact's name, or the email when the name is empty.
     */
    override fun getViewForObject(contact: Contact): View =
        TextView(context).apply { text = if (contact.name.isNotEmpty()) contact.name else contact.email }

    /**
     * Free text becomes a Contact with the same text in both arguments.
     */
    override fun defaultObject(completionText: String): Contact = Contact(completionText, completionText)
}
