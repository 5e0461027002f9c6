/*
 * Formats numbers as English-style amounts by using a currency NumberFormat with its symbol
 * blanked, so output has comma grouping and a dot decimal whatever the app locale is. Each call
 * builds a fresh formatter. The overloads differ in fraction digits and in how they handle null
 * and a trailing ".00".
 */
package com.rentetia.tec.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

object NumberUtils {

    /**
     * With zero-decimal currencies, 1234.56 gives "1,235" for "JPY" and "1,234.56" for any other
     * currency, null included; a null amount returns "0".
     */
    fun formatFloat(currency: String?,d: Double?): String {
        val formatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
        val decimalFormat = formatter as DecimalFormat
        val decimalFormatSymbols: DecimalFormatSymbols = decimalFormat.decimalFormatSymbols
        // The getter returns a copy, so the cleared symbol only takes effect once the copy is set
        // back.
        decimalFormatSymbols.currencySymbol = ""
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols
        when (currency) {
            "JPY", "TWD", "KRW", "INR", "VND" -> {
                formatter.minimumFractionDigits = 0
                formatter.maximumFractionDigits = 0
            }
            else -> {
                formatter.minimumFractionDigits = 2
                formatter.maximumFractionDigits = 2
            }
        }
        return if (d != null) formatter.format(d)!! else "0"
    }

    fun formatFloat(currency: String?,d: Float?): String {
        // Going through toString keeps the short decimal form, so 0.1f becomes 0.1 rather than
        // 0.10000000149011612. A null amount becomes 0.0 and formats as "0.00", not "0".
        return formatFloat(currency,d?.toString()?.toDouble() ?: 0.0)
    }

    fun formatFloat(d: Double?): String {
        val formatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
        val decimalFormat = formatter as DecimalFormat
        val decimalFormatSymbols: DecimalFormatSymbols = decimalFormat.decimalFormatSymbols
        decimalFormatSymbols.currencySymbol = ""
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols


        formatter.maximumFractionDigits = 2


        // Strips ".00" from whole amounts, so 1200.0 gives "1,200", while 1200.5 keeps its
        // fraction digits.
        return if (d != null) formatter.format(d)?.replace(".00", "")!! else "0"
    }

    fun formatFloat(d: Float): String {
        return formatFloat(d.toString().toDouble())
    }

    fun formatNumberWithDivider(number: Int): String {
        return formatNumberWithDivider(number.toDouble())
    }

    fun formatNumberWithDivider(d: Double?): String {
        val formatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
        val decimalFormat = formatter as DecimalFormat
        val decimalFormatSymbols: DecimalFormatSymbols = decimalFormat.decimalFormatSymbols
        decimalFormatSymbols.currencySymbol = ""
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols


        // Setting the maximum to 0 also lowers the minimum, so values round to whole numbers with
        // the default half-even mode; for example, 2.5 gives "2" and 1234567.0 gives "1,234,567".
        formatter.maximumFractionDigits = 0


        return if (d != null) formatter.format(d)?.replace(".00", "")!! else "0"
    }
}
