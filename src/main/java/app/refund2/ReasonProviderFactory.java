/*
 * Builds a ReasonProviderImpl around the given client; the token argument is not used.
 */
package app.refund2;

import payment.PaymentClient;

public final class ReasonProviderFactory {
    public static final ReasonProvider create(
            ReasonProvider.ReasonSingleton reasonProvider,
            PaymentClient client
    ) {
        return new ReasonProviderImpl(client);
    }
}
