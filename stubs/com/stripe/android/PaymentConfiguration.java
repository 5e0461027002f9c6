// Stand-in for Stripe's Android SDK (com.stripe.android; billing). Its dependency graph does not resolve from the
// registries here and it is built on Jetpack Compose, so the app gets this plain stand-in instead. It never
// takes a payment: PaymentSheet.presentWithPaymentIntent answers the app's callback, on the main looper,
// with PaymentSheetResult.Canceled (unpaid).
// Test hook: only a test's own call PaymentSheet.setNextResultForTest(result) makes the next presentation
// answer that result instead (e.g. new PaymentSheetResult.Completed() or new PaymentSheetResult.Failed(e));
// the hook is cleared when used.
package com.stripe.android;

import android.content.Context;

/** Holds the publishable key that PaymentSheet reads. */
public class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * The context is unused and the key lives only in this process, while Stripe's init also saves
     * it so getInstance works after a restart.
     */
    public static synchronized void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static synchronized PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
