/*
 * Holds a PaymentClient given at construction and implements nothing else, as ReasonProvider
 * declares no methods.
 */
package app.refund2;

import payment.PaymentClient;

public final class ReasonProviderImpl implements ReasonProvider {

    private final PaymentClient client;

    public ReasonProviderImpl(PaymentClient client) {
        super();
        this.client = client;
    }
}
