/*
 * Describes one invoice; the id, both due amounts and the link must be given, while the string
 * fields default to empty.
 */
package com.rentetia.tec.model

data class Invoice(
        var invoiceId: Int,
        var name: String = "",
        var status: String = "",
        var dueDate: String = "",
        var totalDue: TotalOrRemainingDue,
        var remainingDue: TotalOrRemainingDue,
        var link: InvoiceLink
)
