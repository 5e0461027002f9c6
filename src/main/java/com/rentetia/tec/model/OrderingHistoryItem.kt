/*
 * Wraps one OrderingHistory with its store and currency code and turns raw server values into
 * enums and display strings. Each property is recomputed from the wrapped order on every read, so
 * nothing is cached.
 */
package com.rentetia.tec.model

import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.NumberUtils

import java.util.Date

class OrderingHistoryItem(private val orderingHistory: OrderingHistory,
                          private val store: OrderingStore,
                          private val currencyCode: String) {

    enum class OrderStatus(val value: String) {
        Pending("Pending"),
        Received("Received"),
        ReadyForCollection("Ready for collection"),
        Cancelled("Cancelled"),
        Collected("Collected"),
    }


    enum class PaymentMethod(val index: Int, val value: String) {
        Company(0,"Company"),
        Member(1,"Member")
    }

    /**
     * Only the exact string company maps to Company; member, null and any other value give Member.
     */
    val paymentMethod: PaymentMethod
        get() {
            val method = orderingHistory.billTo

            return when(method){
                "company"-> PaymentMethod.Company
                "member"-> PaymentMethod.Member
                else-> PaymentMethod.Member
            }
        }

     /**
      * Server status codes become display statuses, for example ReadyForPickup becomes
      * ReadyForCollection; null or unknown codes count as Pending.
      */
     val status: OrderStatus
         get() {
            val method = orderingHistory.status

            return when(method){
                "AcceptedByStore"-> OrderStatus.Received
                "RejectedByStore"-> OrderStatus.Cancelled
                "Completed"-> OrderStatus.Collected
                "ReadyForPickup"->OrderStatus.ReadyForCollection
                "Pending"-> OrderStatus.Pending
                else-> OrderStatus.Pending
            }

    }

    private val orderNumber: String
        get() = orderingHistory.orderNumber

     val displayName: String
        get() = orderNumber

     val totalPrice: Float
        get() = orderingHistory.totalPrice

    /**
     * The currency code, a space, then the total formatted by NumberUtils for that currency.
     */
    val displayPrice: String
        get() {
            return "$currencyCode ${NumberUtils.formatFloat(currencyCode, totalPrice)}"
        }

     val productList: List<OrderingHistoryProduct>
        get() = orderingHistory.orderProductList ?: emptyList()

     /**
      * Without a creation date from the server, falls back to the current time formatted by
      * DateUtils.
      */
     val createDate: String
        get() = orderingHistory.creationDate ?: DateUtils.parseDateTimeFormat(Date())

    val isPriceIncludedTax: Boolean
        get() = store.isTaxIncludedInPrice

}
