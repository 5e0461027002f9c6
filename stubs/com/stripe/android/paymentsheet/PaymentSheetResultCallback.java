// Stand-in for Stripe's Android SDK (com.stripe.android; billing). Its dependency graph does not resolve from the
// registries here and it is built on Jetpack Compose, so the app gets this plain stand-in instead. It never
// takes a payment: PaymentSheet.presentWithPaymentIntent answers the app's callback, on the main looper,
// with PaymentSheetResult.Canceled (unpaid).
// Test hook: only a test's own call PaymentSheet.setNextResultForTest(result) makes the next presentation
// answer that result instead (e.g. new PaymentSheetResult.Completed() or new PaymentSheetResult.Failed(e));
// the hook is cleared when used.
package com.stripe.android.paymentsheet;

/** Receives the outcome of a presented payment sheet (the app passes a Kotlin lambda). */
public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
