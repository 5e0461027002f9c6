// Stand-in for Stripe's Android SDK (com.stripe.android; billing). Its dependency graph does not resolve from the
// registries here and it is built on Jetpack Compose, so the app gets this plain stand-in instead. It never
// takes a payment: PaymentSheet.presentWithPaymentIntent answers the app's callback, on the main looper,
// with PaymentSheetResult.Canceled (unpaid).
// Test hook: only a test's own call PaymentSheet.setNextResultForTest(result) makes the next presentation
// answer that result instead (e.g. new PaymentSheetResult.Completed() or new PaymentSheetResult.Failed(e));
// the hook is cleared when used.
package com.stripe.android.paymentsheet;

/** The outcome of a payment sheet: Completed, Canceled or Failed. */
public abstract class PaymentSheetResult {

    private PaymentSheetResult() {
    }

    /**
     * Each new Completed or Canceled is a separate instance without equals, so compare results by
     * type; in Stripe's SDK both are single Kotlin objects.
     */
    public static final class Completed extends PaymentSheetResult {
        public Completed() {
        }

        @Override
        public String toString() {
            return "Completed";
        }
    }

    public static final class Canceled extends PaymentSheetResult {
        public Canceled() {
        }

        @Override
        public String toString() {
            return "Canceled";
        }
    }

    public static final class Failed extends PaymentSheetResult {
        private final Throwable error;

        public Failed(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Failed(error=" + error + ")";
        }
    }
}
