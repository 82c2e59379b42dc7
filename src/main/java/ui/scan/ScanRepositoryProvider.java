/*
 * No-argument function, wrapped in a lazy by ScanViewModelFactory, that looks up an
 * ActivationListener in the registry under the given qualifier key and passes the fallback
 * provider along.
 */
package ui.scan;

import di.Key;
import di.Registry;

import app.apm.events.ActivationListener;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ScanRepositoryProvider extends Lambda implements Function0 {
    public final Registry registry;
    public final String key;
    public final Function0 defaultProvider;

    public ScanRepositoryProvider(Registry registry, String key, Function0 function0) {
        super(0);
        this.registry = registry;
        this.key = key;
        this.defaultProvider = function0;
    }

    @Override
    public final Object invoke() {
        // Each invoke resolves again; the wrapping lazy makes this run once.
        return this.registry.resolve(new Key<>(ActivationListener.class, key), this.defaultProvider);
    }
}
