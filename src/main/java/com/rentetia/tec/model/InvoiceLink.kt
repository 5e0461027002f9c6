/*
 * Holds a url with its UTC expiry date string; both are required.
 */
package com.rentetia.tec.model

data class InvoiceLink(
        var expiryDateUtc: String,
        var url: String
)
