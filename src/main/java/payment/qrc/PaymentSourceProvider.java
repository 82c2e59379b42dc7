/*
 * Defers a RefundFlagStore lookup in the shared Registry until invoke runs. QrcViewModel wraps it
 * in a kotlin Lazy so the lookup happens at most once per view model.
 */
package payment.qrc;

import app.refund.RefundFlagStore;

import di.Key;
import di.Registry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PaymentSourceProvider extends Lambda implements Function0 {

    private final Registry registry;
    private final String key;
    private final Function0 factory;

    public PaymentSourceProvider(Registry serviceRegistry, String str, Function0 parametersProvider) {
        super(0);
        this.registry = serviceRegistry;
        this.key = str;
        this.factory = parametersProvider;
    }

    @Override
    public final Object invoke() {
        // The key picks which registered store is returned; the factory, which QrcViewModel passes
        // as null, is handed to the registry unchanged.
        return this.registry.resolve(new Key<>(RefundFlagStore.class, this.key), this.factory);
    }
}
