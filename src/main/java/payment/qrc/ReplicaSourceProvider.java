/*
 * Defers a TransactionService lookup in the shared Registry until invoke runs. QrcViewModel wraps
 * it in a kotlin Lazy and passes a UuidListProvider as the factory.
 */
package payment.qrc;

import app.payment.choice.TransactionService;

import di.Key;
import di.Registry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReplicaSourceProvider extends Lambda implements Function0 {

    private final Registry registry;
    private final String key;
    private final Function0 factory;

    public ReplicaSourceProvider(Registry serviceRegistry, String str, Function0 parametersProvider) {
        super(0);
        this.registry = serviceRegistry;
        this.key = str;
        this.factory = parametersProvider;
    }

    @Override
    public final Object invoke() {
        // The key chooses which registered service is returned; the factory supplies resolution
        // parameters, such as the payment UUID.
        return this.registry.resolve(new Key<>(TransactionService.class, this.key), this.factory);
    }
}
