// Stand-in for Stripe's Android SDK (com.stripe.android; billing). Its dependency graph does not resolve from the
// registries here and it is built on Jetpack Compose, so the app gets this plain stand-in instead. It never
// takes a payment: PaymentSheet.presentWithPaymentIntent answers the app's callback, on the main looper,
// with PaymentSheetResult.Canceled (unpaid).
// Test hook: only a test's own call PaymentSheet.setNextResultForTest(result) makes the next presentation
// answer that result instead (e.g. new PaymentSheetResult.Completed() or new PaymentSheetResult.Failed(e));
// the hook is cleared when used.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/** Presents (here: answers for) the payment of one PaymentIntent. */
public class PaymentSheet {

    private static PaymentSheetResult nextResultForTest;

    private final Fragment fragment;
    private final PaymentSheetResultCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is registered with the fragment, so the sheet can be built at any point in the
     * fragment's life; Stripe's constructor registers an activity-result launcher, which must
     * happen before the fragment is created.
     */
    public PaymentSheet(Fragment fragment, PaymentSheetResultCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /** Test hook: the next presentation answers this result instead of Canceled; cleared when used. */
    public static synchronized void setNextResultForTest(PaymentSheetResult result) {
        nextResultForTest = result;
    }

    private static synchronized PaymentSheetResult takeResult() {
        PaymentSheetResult result = nextResultForTest != null ? nextResultForTest : new PaymentSheetResult.Canceled();
        nextResultForTest = null;
        return result;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        // The client secret and the configuration are ignored: no PaymentIntent is fetched or
        // shown, as Stripe's sheet would do.
        final PaymentSheetResult result = takeResult();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentSheetResult(result);
            }
        });
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret) {
        presentWithPaymentIntent(paymentIntentClientSecret, null);
    }

    /** How the sheet is shown: the merchant's display name, delayed methods, Google Pay. */
    public static class Configuration {
        private final String merchantDisplayName;
        private final boolean allowsDelayedPaymentMethods;
        private final GooglePayConfiguration googlePay;

        private Configuration(Builder builder) {
            this.merchantDisplayName = builder.merchantDisplayName;
            this.allowsDelayedPaymentMethods = builder.allowsDelayedPaymentMethods;
            this.googlePay = builder.googlePay;
        }

        public String getMerchantDisplayName() {
            return merchantDisplayName;
        }

        public boolean getAllowsDelayedPaymentMethods() {
            return allowsDelayedPaymentMethods;
        }

        public GooglePayConfiguration getGooglePay() {
            return googlePay;
        }

        public static class Builder {
            private final String merchantDisplayName;
            private boolean allowsDelayedPaymentMethods;
            private GooglePayConfiguration googlePay;

            public Builder(String merchantDisplayName) {
                this.merchantDisplayName = merchantDisplayName;
            }

            public Builder allowsDelayedPaymentMethods(boolean allowsDelayedPaymentMethods) {
                this.allowsDelayedPaymentMethods = allowsDelayedPaymentMethods;
                return this;
            }

            public Builder googlePay(GooglePayConfiguration googlePay) {
                this.googlePay = googlePay;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    /** Google Pay settings: the environment and the merchant's country code. */
    public static class GooglePayConfiguration {

        public enum Environment {
            Production,
            Test
        }

        private final Environment environment;
        private final String countryCode;

        public GooglePayConfiguration(Environment environment, String countryCode) {
            this.environment = environment;
            this.countryCode = countryCode;
        }

        public Environment getEnvironment() {
            return environment;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
