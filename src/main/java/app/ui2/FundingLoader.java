/*
 * A deferred lookup of the ActivationListener registered under the given tag. Every invoke queries
 * the Registry again and forwards the parameters supplier; PaymentViewModel uses that supplier to
 * provide the owner UUID.
 */
package app.ui2;

import di.Registry;
import di.Key;
import app.apm.events.ActivationListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FundingLoader extends Lambda<Object> implements Function0<Object> {
    public final Registry container;
    public final String tag;
    public final Function0 parameters;

    public FundingLoader(Registry container, String tag, Function0<? extends Object> function0) {
        super(0);
        this.container = container;
        this.tag = tag;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return container.resolve(new Key<>(ActivationListener.class, tag), parameters);
    }
}
