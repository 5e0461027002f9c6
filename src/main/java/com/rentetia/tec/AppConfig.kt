package com.rentetia.tec

import com.stripe.android.paymentsheet.PaymentSheet

/**
 * Payment settings of the build. Stripe runs in its test environment, and the merchant table holds
 * test placeholders only (no real publishable keys).
 */
object AppConfig {

    /** Google Pay environment handed to Stripe's PaymentSheet. */
    val STRIPE_ENV: PaymentSheet.GooglePayConfiguration.Environment =
        PaymentSheet.GooglePayConfiguration.Environment.Test

    /**
     * Merchant settings by the paymentAccountId the ordering server returns with an order:
     * "key" publishable key, "id" account id, "country_code", "acc_name" shown on the payment
     * sheet, "googlepay" whether Google Pay is offered.
     */
    val merchant: Map<String, Map<String, Any>> = mapOf(
        "acct_test_tec" to mapOf(
            "key" to "pk_test_placeholder",
            "id" to "acct_test_tec",
            "country_code" to "HK",
            "acc_name" to "TEC (test)",
            "googlepay" to false
        )
    )
}
