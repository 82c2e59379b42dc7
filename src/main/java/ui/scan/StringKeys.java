package ui.scan;

import payment.PaymentProvider;

public final class StringKeys {

    // Qualifier used for the dependency lookups of this screen
    private static final String KEY = PaymentProvider.PayPal.INSTANCE.toString();

    /**
     * ScanViewModelFactory passes this same key to all three registry lookups.
     */
    public static String getKey() {
        return KEY;
    }
}
