/*
 * Refuses each edit that would leave the field's text outside a whole-number range, by building
 * the text the field would hold after the edit and parsing it.
 */
package com.rentetia.tec.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps typed characters only when the whole resulting text is a whole number from min to max,
 * both included. For example, with "1" and "99", typing "0" or a third digit into "99" is refused.
 * Deletions always go through, since only the typed characters can be dropped.
 */
class InputFilterMinMax(min: String, max: String) : InputFilter {

    /**
     * Parsed once, at construction; a bound that is not a whole number throws
     * NumberFormatException here.
     */
    private val min: Int = min.toInt()
    private val max: Int = max.toInt()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        try {
            // The would-be text is the kept start, the typed characters and the kept end; e.g.
            // dest "9", dstart = dend = 1, source "9" gives "99".
            val result = dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end).toString() +
                    dest.subSequence(dend, dest.length).toString()
            // A value beyond Int's range also throws NumberFormatException, so it is refused like
            // any other non-number.
            val input = result.toInt()
            // null keeps the edit as typed
            if (input in min..max) return null
        } catch (e: NumberFormatException) {
            // Not a whole number, e.g. empty text or a sign alone.
        }
        // "" drops the typed characters
        return ""
    }
}
