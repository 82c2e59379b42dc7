/*
 * Holds the single registry tag used by the payment screen's lookups: the Venmo provider's string
 * form, fixed at class load.
 */
package app.ui2;

import payment.PaymentProvider;

public final class FundingTag {
    private static final String TAG = PaymentProvider.Venmo.INSTANCE.toString();

    public static final String getTag() {
        return TAG;
    }
}
